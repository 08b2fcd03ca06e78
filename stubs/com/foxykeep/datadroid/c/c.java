/* Stand-in for DataDroid's network method enum (obfuscated as com.foxykeep.datadroid.c.c). */
package com.foxykeep.datadroid.c;

public enum c {
	GET, POST, PUT
}
