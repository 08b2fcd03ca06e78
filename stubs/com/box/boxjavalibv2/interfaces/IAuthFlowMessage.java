// Stand-in for the Box SDK's auth flow message type (com.box.boxjavalibv2.interfaces.IAuthFlowMessage).
package com.box.boxjavalibv2.interfaces;

public interface IAuthFlowMessage {
}
