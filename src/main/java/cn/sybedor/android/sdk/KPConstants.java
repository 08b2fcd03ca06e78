package cn.sybedor.android.sdk;

import java.util.UUID;

/**
 * Values the sign-in forms send.
 */
public class KPConstants {
	/** Identifies this installation's process to the server; stable while the app runs. */
	public static String KP_DEVICE_ID = UUID.randomUUID().toString();
}
