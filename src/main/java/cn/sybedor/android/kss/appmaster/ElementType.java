/*
 * Marks which XML element's text the SAX handler is currently reading.
 */
package cn.sybedor.android.kss.appmaster;

enum ElementType {
    s, kss, fileVer, modTime, other
}
