// Stand-in for the Box SDK's auth flow message type (obfuscated name com.box.a.g.e).
package com.box.a.g;

public interface e {
}
