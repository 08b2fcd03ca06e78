/*
 * Fields start as empty strings rather than null, so saveProfile writes every key even for unset
 * data. cloudProvider stays null until a live provider is linked.
 */
package com.zenrilor.note.core;

/**
 * Connection data of one cloud account, as kept in the profile ("CloundStorage" entries), with
 * the provider built from it.
 */
public final class BackendDescriptor {
	public String displayName = "";
	public String provider = "";
	public String providerType = "";
	public String providerUrl = "";
	public String userToken = "";
	public String userRefreshToken = "";
	public String userSecret = "";
	public String userUid = "";

	public CloudProvider cloudProvider = null;
}
