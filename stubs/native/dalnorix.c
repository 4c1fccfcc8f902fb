/*
 * Stand-in for the game's native engine, the JNI library "dalnorix" (the engine itself is not in
 * this repository and is not rebuilt). It implements every native of dalnorix.WrapJNI with the
 * plainest behaviour that lets the Java side run: it keeps what it is given and answers from it,
 * and it logs each call it receives (name and arguments, one line each). getDBG returns that log
 * since the last initDBG. It does not play the game and never calls into Java on its own.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_dalnorix_WrapJNI_##name
#define NUM_PARAMS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *dbg = NULL;
static size_t dbg_len = 0, dbg_cap = 0;
static char *paths[4];
static char *user_id = NULL;
static int params[NUM_PARAMS];
static int memory_mb = 0;

static void logf_(const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    if (n > (int)sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    pthread_mutex_lock(&lock);
    if (dbg_len + n + 1 > dbg_cap) {
        size_t cap = dbg_cap ? dbg_cap * 2 : 4096;
        while (cap < dbg_len + n + 1) cap *= 2;
        char *grown = realloc(dbg, cap);
        if (grown) { dbg = grown; dbg_cap = cap; }
    }
    if (dbg_len + n + 1 <= dbg_cap) {
        memcpy(dbg + dbg_len, line, n);
        dbg_len += n;
        dbg[dbg_len] = 0;
    }
    pthread_mutex_unlock(&lock);
}

/* A Java string as a malloc'd UTF-8 copy ("" for null). */
static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

#define VOID0(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *e, jclass c) { logf_(#name "()"); }
VOID0(setFirstResume)
VOID0(initMainTH)
VOID0(loopMainTH)
VOID0(sleepAppLock)
VOID0(sleepAppUnLock)
VOID0(onSplashFinish)
VOID0(sleepApp)
VOID0(resumeApp)
VOID0(sleepAppSound)
VOID0(resumeAppSound)
VOID0(updateAppSound)
VOID0(onLowMemory)
VOID0(onBack)
VOID0(onReturnTitle)
VOID0(setPurchaseCancel)
VOID0(TouchInit)

#define XYZ(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *e, jclass c, jint x, jint y, jint z) { \
    logf_(#name "(%d,%d,%d)", x, y, z); }
XYZ(onDown)
XYZ(onTouchDown)
XYZ(onTouchMove)
XYZ(onTouchUp)
XYZ(onTapSingle)

#define STR1(name) JNIEXPORT void JNICALL FN(name)(JNIEnv *e, jclass c, jstring s) { \
    char *v = dup_string(e, s); logf_(#name "(%s)", v); free(v); }
STR1(setUUID)
STR1(setVersionName)

JNIEXPORT jint JNICALL FN(initApp)(JNIEnv *e, jclass c, jint w, jint h) {
    logf_("initApp(%d,%d)", w, h);
    return 0;
}

JNIEXPORT jint JNICALL FN(initAppAct)(JNIEnv *e, jclass c, jobject act, jint w, jint h) {
    logf_("initAppAct(%s,%d,%d)", act ? "activity" : "null", w, h);
    return 0;
}

JNIEXPORT void JNICALL FN(changeApp)(JNIEnv *e, jclass c, jint mode, jint req) {
    logf_("changeApp(%d,%d)", mode, req);
}

JNIEXPORT jint JNICALL FN(drawApp)(JNIEnv *e, jclass c) {
    return 0; /* every frame: not logged */
}

JNIEXPORT void JNICALL FN(setPath)(JNIEnv *e, jclass c, jstring path, jint type) {
    char *v = dup_string(e, path);
    logf_("setPath(%s,%d)", v, type);
    pthread_mutex_lock(&lock);
    if (type >= 0 && type < 4) { free(paths[type]); paths[type] = v; v = NULL; }
    pthread_mutex_unlock(&lock);
    free(v);
}

JNIEXPORT jstring JNICALL FN(getPath)(JNIEnv *e, jclass c, jint type) {
    pthread_mutex_lock(&lock);
    jstring s = (*e)->NewStringUTF(e, type >= 0 && type < 4 && paths[type] ? paths[type] : "");
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void JNICALL FN(initFileAASM)(JNIEnv *e, jclass c, jobject asset) {
    logf_("initFileAASM(%s)", asset ? "assets" : "null");
}

JNIEXPORT void JNICALL FN(initDBG)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    dbg_len = 0;
    if (dbg) dbg[0] = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(getDBG)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = (*e)->NewStringUTF(e, dbg ? dbg : "");
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jint JNICALL FN(getParamValueInt)(JNIEnv *e, jclass c, jint n) {
    return n >= 0 && n < NUM_PARAMS ? params[n] : 0;
}

JNIEXPORT void JNICALL FN(calcParamAdd)(JNIEnv *e, jclass c, jint n, jint value) {
    logf_("calcParamAdd(%d,%d)", n, value);
    if (n >= 0 && n < NUM_PARAMS) params[n] += value;
}

JNIEXPORT void JNICALL FN(onCheckGameVersion)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f) {
    char *v1 = dup_string(e, a), *v2 = dup_string(e, b), *v3 = dup_string(e, d), *v4 = dup_string(e, f);
    logf_("onCheckGameVersion(%s,%s,%s,%s)", v1, v2, v3, v4);
    free(v1); free(v2); free(v3); free(v4);
}

JNIEXPORT void JNICALL FN(setHttpStatusCode)(JNIEnv *e, jclass c, jint code) {
    logf_("setHttpStatusCode(%d)", code);
}

JNIEXPORT void JNICALL FN(cpHttpResponse)(JNIEnv *e, jclass c, jbyteArray data) {
    logf_("cpHttpResponse(%d)", data ? (*e)->GetArrayLength(e, data) : -1);
}

JNIEXPORT void JNICALL FN(cpHttpResponseSep)(JNIEnv *e, jclass c, jbyteArray data, jint len) {
    logf_("cpHttpResponseSep(%d,%d)", data ? (*e)->GetArrayLength(e, data) : -1, len);
}

JNIEXPORT void JNICALL FN(cpHttpError)(JNIEnv *e, jclass c, jint code) {
    logf_("cpHttpError(%d)", code);
}

JNIEXPORT void JNICALL FN(onFlick)(JNIEnv *e, jclass c, jint x, jint y, jint z, jfloat vx, jfloat vy) {
    logf_("onFlick(%d,%d,%d,%.1f,%.1f)", x, y, z, vx, vy);
}

JNIEXPORT void JNICALL FN(onLogin)(JNIEnv *e, jclass c, jstring username, jstring uuid) {
    char *u = dup_string(e, username), *id = dup_string(e, uuid);
    logf_("onLogin(%s,%s)", u, id);
    free(id);
    pthread_mutex_lock(&lock);
    free(user_id);
    user_id = u;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(getUserId)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&lock);
    jstring s = (*e)->NewStringUTF(e, user_id ? user_id : "");
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT void JNICALL FN(setSizePysicalMemoryMB)(JNIEnv *e, jclass c, jint size) {
    logf_("setSizePysicalMemoryMB(%d)", size);
    memory_mb = size;
}

/* 2 (high) from 3 GB of memory, 1 from 2 GB, else 0. */
JNIEXPORT jint JNICALL FN(getQualityLevel)(JNIEnv *e, jclass c) {
    return memory_mb >= 3072 ? 2 : memory_mb >= 2048 ? 1 : 0;
}

JNIEXPORT void JNICALL FN(SetAccMotion)(JNIEnv *e, jclass c, jfloat x, jfloat y, jfloat z, jint type) {
    logf_("SetAccMotion(%.2f,%.2f,%.2f,%d)", x, y, z, type);
}

JNIEXPORT void JNICALL FN(setPushNotificationInfo)(JNIEnv *e, jclass c, jstring token, jstring uuid) {
    char *t = dup_string(e, token), *u = dup_string(e, uuid);
    logf_("setPushNotificationInfo(%s,%s)", t, u);
    free(t); free(u);
}

/* The game never asks to end here: 0 while it runs. */
JNIEXPORT jint JNICALL FN(IsTermApp)(JNIEnv *e, jclass c) {
    return 0;
}
