// Stand-in for the Box SDK's auth event type (com.box.boxjavalibv2.interfaces.IAuthEvent).
package com.box.boxjavalibv2.interfaces;

public interface IAuthEvent {
}
