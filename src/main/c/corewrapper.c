/*
 * CoreWrapper's native key: derives a 32-character hex key from the identifier
 * (two FNV-1a 64-bit hashes of it, with different seeds).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv1a(const char *s, uint64_t h) {
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL
Java_com_elrilin_screenongreetersoundboard_CoreWrapper_generateNativeKey(JNIEnv *env, jobject self, jstring identifier) {
    const char *id = (*env)->GetStringUTFChars(env, identifier, NULL);
    char key[33];
    snprintf(key, sizeof key, "%016llx%016llx", (unsigned long long) fnv1a(id, 14695981039346656037ULL),
             (unsigned long long) fnv1a(id, 1469598103934665603ULL));
    (*env)->ReleaseStringUTFChars(env, identifier, id);
    return (*env)->NewStringUTF(env, key);
}
