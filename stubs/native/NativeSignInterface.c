/* Stand-in for the native library behind com.autonavi.dvr.jni.NativeSignInterface: encrypt is RC4 with this build's own key 3 (keyt=3), then standard Base64 text; decrypt inverts it. The stub server reads it. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "paipai-stub-aos-key3";
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void rc4(unsigned char *buf, size_t n) {
    unsigned char s[256];
    size_t klen = strlen(KEY);
    int i, j = 0;
    for (i = 0; i < 256; i++) s[i] = (unsigned char) i;
    for (i = 0; i < 256; i++) {
        unsigned char t;
        j = (j + s[i] + (unsigned char) KEY[i % klen]) & 0xFF;
        t = s[i]; s[i] = s[j]; s[j] = t;
    }
    i = j = 0;
    for (size_t k = 0; k < n; k++) {
        unsigned char t;
        i = (i + 1) & 0xFF;
        j = (j + s[i]) & 0xFF;
        t = s[i]; s[i] = s[j]; s[j] = t;
        buf[k] ^= s[(s[i] + s[j]) & 0xFF];
    }
}

static int b64val(unsigned char c) {
    const char *p = c ? strchr(B64, c) : NULL;
    return p ? (int) (p - B64) : -1;
}

static jbyteArray toJava(JNIEnv *env, const unsigned char *buf, size_t n) {
    jbyteArray out = (*env)->NewByteArray(env, (jsize) n);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) buf);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_autonavi_dvr_jni_NativeSignInterface_native_1encrypt(JNIEnv *env, jobject self, jbyteArray in) {
    jsize n = in ? (*env)->GetArrayLength(env, in) : 0;
    unsigned char *buf = malloc(n + 1);
    size_t olen = (size_t) (n + 2) / 3 * 4, o = 0;
    unsigned char *out = malloc(olen + 1);
    jbyteArray result;
    if (n > 0) (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) buf);
    rc4(buf, (size_t) n);
    for (jsize i = 0; i < n; i += 3) {
        unsigned v = buf[i] << 16;
        if (i + 1 < n) v |= buf[i + 1] << 8;
        if (i + 2 < n) v |= buf[i + 2];
        out[o++] = B64[(v >> 18) & 63];
        out[o++] = B64[(v >> 12) & 63];
        out[o++] = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? B64[v & 63] : '=';
    }
    result = toJava(env, out, o);
    free(buf);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_autonavi_dvr_jni_NativeSignInterface_native_1decrypt(JNIEnv *env, jobject self, jbyteArray in) {
    jsize n = in ? (*env)->GetArrayLength(env, in) : 0;
    unsigned char *text = malloc(n + 1);
    unsigned char *out = malloc(n + 1);
    size_t o = 0;
    unsigned v = 0;
    int bits = 0;
    jbyteArray result;
    if (n > 0) (*env)->GetByteArrayRegion(env, in, 0, n, (jbyte *) text);
    for (jsize i = 0; i < n; i++) {
        int d = b64val(text[i]);
        if (d < 0) continue; /* padding and line breaks */
        v = (v << 6) | (unsigned) d;
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (unsigned char) ((v >> bits) & 0xFF);
        }
    }
    rc4(out, o);
    result = toJava(env, out, o);
    free(text);
    free(out);
    return result;
}
