// Stand-in for the file-dialog library's selection listener (obfuscated names kept):
// a(dialog, file) when the user chooses an entry the dialog accepts (a folder in folder mode),
// b(dialog, file) when the user chooses one it does not (a plain file in folder mode).
package ar.com.daidalos.afiledialog;

import android.app.Dialog;

import java.io.File;

public interface n {
	void a(Dialog dialog, File file);

	void b(Dialog dialog, File file);
}
