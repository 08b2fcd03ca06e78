/* Stands in for the missing native library libyodanotendk.so (com.zenrilor.note.YodaNDK.hexPasswd).
 * hexPasswd(id, passwd) returns the 32-char lowercase hex MD5 of id + passwd (UTF-8), computed with
 * java.security.MessageDigest through JNI. On a Java exception it returns NULL and the exception is
 * thrown in the caller. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_zenrilor_note_YodaNDK_hexPasswd(JNIEnv *env, jobject self, jstring id, jstring passwd)
{
	if (id == NULL || passwd == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "id or passwd is null");
		return NULL;
	}
	jclass strCls = (*env)->FindClass(env, "java/lang/String");
	jclass mdCls = (*env)->FindClass(env, "java/security/MessageDigest");
	if (strCls == NULL || mdCls == NULL)
		return NULL;
	jmethodID concat = (*env)->GetMethodID(env, strCls, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	jmethodID getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
	jmethodID getInstance = (*env)->GetStaticMethodID(env, mdCls, "getInstance",
			"(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jmethodID digest = (*env)->GetMethodID(env, mdCls, "digest", "([B)[B");

	jobject both = (*env)->CallObjectMethod(env, id, concat, passwd);
	if ((*env)->ExceptionCheck(env))
		return NULL;
	jobject bytes = (*env)->CallObjectMethod(env, both, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env))
		return NULL;
	jobject md = (*env)->CallStaticObjectMethod(env, mdCls, getInstance, (*env)->NewStringUTF(env, "MD5"));
	if ((*env)->ExceptionCheck(env))
		return NULL;
	jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
	if ((*env)->ExceptionCheck(env))
		return NULL;

	jbyte b[16];
	char hex[33];
	(*env)->GetByteArrayRegion(env, sum, 0, 16, b);
	for (int i = 0; i < 16; i++)
		sprintf(hex + 2 * i, "%02x", (unsigned char) b[i]);
	return (*env)->NewStringUTF(env, hex);
}
