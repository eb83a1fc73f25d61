/*
 * Stand-in for tapsdkcore, the SDK's native core, which can't be had here. It sends nothing: from
 * onAppStarted on, it appends one line per call of TapOpenLogRemote, its name and arguments, to
 * <data_dir>/tapsdkcore.log, data_dir being taken from the config. Earlier calls are ignored.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(name) JNIEXPORT void JNICALL Java_com_taptap_sdk_openlog_internal_TapOpenLogRemote_##name

static char *config;
static char log_path[4096];
static char *user;

static char *copy(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

/* Appends the call's name and its arguments, null for a null one. */
static void record(JNIEnv *env, const char *call, int argc, jstring *args) {
    FILE *f;
    if (config == NULL || (f = fopen(log_path, "a")) == NULL) {
        return;
    }
    fputs(call, f);
    for (int i = 0; i < argc; i++) {
        char *s = args[i] == NULL ? NULL : copy(env, args[i]);
        fprintf(f, " %s", s == NULL ? "null" : s);
        free(s);
    }
    fputc('\n', f);
    fclose(f);
}

JNIEXPORT jint JNICALL Java_com_taptap_sdk_openlog_internal_TapOpenLogRemote_onAppStarted(
        JNIEnv *env, jobject self, jstring json) {
    const char *p;
    size_t n = 0;
    free(config);
    config = copy(env, json);
    /* The JSON string value of "data_dir", its escapes (such as \/) undone. */
    p = strstr(config, "\"data_dir\":\"");
    for (p = p == NULL ? "" : p + strlen("\"data_dir\":\""); *p != '\0' && *p != '"' && n < 4000; p++) {
        if (*p == '\\' && p[1] != '\0') {
            p++;
        }
        log_path[n++] = *p;
    }
    strcpy(log_path + n, "/tapsdkcore.log");
    record(env, "onAppStarted", 1, &json);
    return 0;
}

/* The line also holds the current user and the common variables, asked of the Java object. */
JNI(sendOpenlog)(JNIEnv *env, jobject self, jstring source, jstring type) {
    jstring args[4] = {source, type};
    if (config == NULL) {
        return;
    }
    args[2] = (*env)->NewStringUTF(env, user == NULL ? "none" : user);
    args[3] = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, self), "getCommonVariables", "()Ljava/lang/String;"));
    record(env, "sendOpenlog", 4, args);
}

JNI(onLogin)(JNIEnv *env, jobject self, jstring user_id) {
    if (config != NULL) {
        free(user);
        user = user_id == NULL ? NULL : copy(env, user_id);
        record(env, "onLogin", 1, &user_id);
    }
}

JNI(onLogout)(JNIEnv *env, jobject self) {
    if (config != NULL) {
        free(user);
        user = NULL;
        record(env, "onLogout", 0, NULL);
    }
}

#define NO_ARGS(name) JNI(name)(JNIEnv *env, jobject self) { record(env, #name, 0, NULL); }
#define ONE_ARG(name) JNI(name)(JNIEnv *env, jobject self, jstring arg) { record(env, #name, 1, &arg); }

NO_ARGS(onAppStopped)
NO_ARGS(onForeground)
NO_ARGS(onBackground)
ONE_ARG(enableModules)
ONE_ARG(disableModules)
ONE_ARG(setExtraAppDurationParams)
