// Stand-in for the slide-panel library's listener (obfuscated name kept): told when the panel
// has finished opening (true) or closing (false).
package com.agimind.widget;

public interface h {
	void setInActionMode(boolean opened);
}
