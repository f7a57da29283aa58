/*
 * Stand-in for the game's native core; it is NOT the core. The real library cannot be had, so
 * this one gives each Java `native` method a body that prints one line, its name and its
 * arguments, to Java's System.err (through JNI) and returns 0 or nothing:
 *
 *     [native] NAME(ARG1, ARG2, ...)
 *
 * ints are decimal, booleans true/false, strings raw (a null string prints `null`), and a byte
 * array prints its length (0 when null). System.err is looked up on every call, so a stream set
 * with System.setErr receives the line.
 *
 * Built by the Maven build with:
 *   gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libgamecore.so stubs/native/gamecore.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* A growing line buffer; `failed` is set once memory runs out. */
typedef struct {
    char *data;
    size_t len;
    size_t cap;
    int failed;
    int args;
} line_t;

static void put(line_t *line, const char *text)
{
    size_t n = strlen(text);
    if (line->failed) {
        return;
    }
    if (line->len + n + 1 > line->cap) {
        size_t cap = line->cap ? line->cap : 64;
        char *grown;
        while (line->len + n + 1 > cap) {
            cap *= 2;
        }
        grown = realloc(line->data, cap);
        if (grown == NULL) {
            line->failed = 1;
            return;
        }
        line->data = grown;
        line->cap = cap;
    }
    memcpy(line->data + line->len, text, n + 1);
    line->len += n;
}

static void begin(line_t *line, const char *name)
{
    memset(line, 0, sizeof(*line));
    put(line, "[native] ");
    put(line, name);
    put(line, "(");
}

static void separate(line_t *line)
{
    if (line->args++ > 0) {
        put(line, ", ");
    }
}

static void arg_int(line_t *line, jint value)
{
    char text[16];
    snprintf(text, sizeof(text), "%d", (int) value);
    separate(line);
    put(line, text);
}

static void arg_bool(line_t *line, jboolean value)
{
    separate(line);
    put(line, value ? "true" : "false");
}

static void arg_string(JNIEnv *env, line_t *line, jstring value)
{
    const char *chars;
    separate(line);
    if (value == NULL) {
        put(line, "null");
        return;
    }
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) { /* OutOfMemoryError is pending */
        line->failed = 1;
        return;
    }
    put(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Closes the line, prints it with System.err.println(String) and frees it. */
static void finish(JNIEnv *env, line_t *line)
{
    jclass system;
    jfieldID err_field;
    jobject err;
    jclass stream;
    jmethodID println;
    jstring text;

    put(line, ")");
    if (line->failed || (*env)->ExceptionCheck(env)) {
        free(line->data);
        return;
    }
    system = (*env)->FindClass(env, "java/lang/System");
    if (system != NULL) {
        err_field = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
        if (err_field != NULL) {
            err = (*env)->GetStaticObjectField(env, system, err_field);
            if (err != NULL) {
                stream = (*env)->GetObjectClass(env, err);
                println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
                if (println != NULL) {
                    text = (*env)->NewStringUTF(env, line->data);
                    if (text != NULL) {
                        (*env)->CallVoidMethod(env, err, println, text);
                        (*env)->DeleteLocalRef(env, text);
                    }
                }
                (*env)->DeleteLocalRef(env, stream);
                (*env)->DeleteLocalRef(env, err);
            }
        }
        (*env)->DeleteLocalRef(env, system);
    }
    free(line->data);
}

/* com.tordetix.android.Activity.FormCallback */

JNIEXPORT void JNICALL
Java_com_tordetix_android_Activity_FormCallback_NotifyResumeUI(JNIEnv *env, jclass cls)
{
    line_t line;
    begin(&line, "NotifyResumeUI");
    finish(env, &line);
}

/* com.tordetix.android.Activity.XuanYuanActivity */

JNIEXPORT void JNICALL
Java_com_tordetix_android_Activity_XuanYuanActivity_setPhoneMode(JNIEnv *env, jobject self,
                                                                  jint phone_type)
{
    line_t line;
    begin(&line, "setPhoneMode");
    arg_int(&line, phone_type);
    finish(env, &line);
}

JNIEXPORT void JNICALL
Java_com_tordetix_android_Activity_XuanYuanActivity_addEvent(JNIEnv *env, jobject self,
                                                              jint code, jint value,
                                                              jboolean long_press)
{
    line_t line;
    begin(&line, "addEvent");
    arg_int(&line, code);
    arg_int(&line, value);
    arg_bool(&line, long_press);
    finish(env, &line);
}

JNIEXPORT void JNICALL
Java_com_tordetix_android_Activity_XuanYuanActivity_sendKeyPressed(JNIEnv *env, jobject self,
                                                                    jint key_code)
{
    line_t line;
    begin(&line, "sendKeyPressed");
    arg_int(&line, key_code);
    finish(env, &line);
}

JNIEXPORT void JNICALL
Java_com_tordetix_android_Activity_XuanYuanActivity_loginResult(JNIEnv *env, jclass cls,
                                                                 jint state, jstring uid,
                                                                 jstring other)
{
    line_t line;
    begin(&line, "loginResult");
    arg_int(&line, state);
    arg_string(env, &line, uid);
    arg_string(env, &line, other);
    finish(env, &line);
}

/* com.tordetix.mango.TextBitmap */

JNIEXPORT void JNICALL
Java_com_tordetix_mango_TextBitmap_nativeInitBitmapDC(JNIEnv *env, jclass cls, jint width,
                                                       jint height, jbyteArray pixels)
{
    line_t line;
    begin(&line, "nativeInitBitmapDC");
    arg_int(&line, width);
    arg_int(&line, height);
    arg_int(&line, pixels == NULL ? 0 : (*env)->GetArrayLength(env, pixels));
    finish(env, &line);
}

/* com.tordetix.mango.ndk.NDKMain */

JNIEXPORT void JNICALL
Java_com_tordetix_mango_ndk_NDKMain_phonemodel(JNIEnv *env, jclass cls, jstring model)
{
    line_t line;
    begin(&line, "phonemodel");
    arg_string(env, &line, model);
    finish(env, &line);
}

JNIEXPORT void JNICALL
Java_com_tordetix_mango_ndk_NDKMain_nativeRender(JNIEnv *env, jclass cls)
{
    line_t line;
    begin(&line, "nativeRender");
    finish(env, &line);
}

JNIEXPORT void JNICALL
Java_com_tordetix_mango_ndk_NDKMain_nativeInsertText(JNIEnv *env, jclass cls, jstring text)
{
    line_t line;
    begin(&line, "nativeInsertText");
    arg_string(env, &line, text);
    finish(env, &line);
}

JNIEXPORT void JNICALL
Java_com_tordetix_mango_ndk_NDKMain_nativeDeleteBackward(JNIEnv *env, jclass cls)
{
    line_t line;
    begin(&line, "nativeDeleteBackward");
    finish(env, &line);
}

JNIEXPORT jint JNICALL
Java_com_tordetix_mango_ndk_NDKMain_nativeGetRoleX(JNIEnv *env, jclass cls)
{
    line_t line;
    begin(&line, "nativeGetRoleX");
    finish(env, &line);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_tordetix_mango_ndk_NDKMain_nativeGetRoleY(JNIEnv *env, jclass cls)
{
    line_t line;
    begin(&line, "nativeGetRoleY");
    finish(env, &line);
    return 0;
}
