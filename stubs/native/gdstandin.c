/* Stand-in for the container SDK's native library: the analytics' pre-unlock storage, one JSON
 * file in the app's files directory, which NativeLibrary names at load. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#define BIS(name) Java_com_garrobex_analytics_analyticsengine_SIS_BISPreUnlockStorage_BISPreUnlockStorageManager_##name

static char path[4096];

JNIEXPORT void JNICALL Java_com_solmetro_gd_NativeLibrary_setDataDir(JNIEnv *env, jclass type, jstring dir) {
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(path, sizeof path, "%s/bis_preunlock.json", d);
	(*env)->ReleaseStringUTFChars(env, dir, d);
}

/* Writes a temporary file and renames it over the old one, so a reader sees one whole save. */
JNIEXPORT jboolean JNICALL BIS(writeContentToPreUnlockStorage)(JNIEnv *env, jobject self, jstring json) {
	char tmp[4112];
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	FILE *f = fopen(tmp, "w");
	if (f == NULL) return JNI_FALSE;
	const char *s = (*env)->GetStringUTFChars(env, json, NULL);
	int ok = fputs(s, f) >= 0;
	(*env)->ReleaseStringUTFChars(env, json, s);
	ok = fclose(f) == 0 && ok;
	return ok && rename(tmp, path) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL BIS(checkIfPreUnlockFileExist)(JNIEnv *env, jobject self) {
	return access(path, R_OK) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL BIS(readPreUnlockStorageFileContent)(JNIEnv *env, jobject self) {
	FILE *f = fopen(path, "r");
	if (f == NULL) return NULL;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	rewind(f);
	char *buf = malloc(n + 1);
	size_t got = fread(buf, 1, n, f);
	buf[got] = 0;
	fclose(f);
	jstring s = (*env)->NewStringUTF(env, buf);
	free(buf);
	return s;
}
