// Stand-in for the Box SDK's auth event type (obfuscated name com.box.a.g.c).
package com.box.a.g;

public interface c {
}
