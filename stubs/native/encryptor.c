/*
 * Stand-in for the native library "encryptor" (sdk/Encryptor.decryption). It inverts the keyed
 * byte cipher that the stand-in API server applies to listen files (cipher.h): each byte is
 * XORed with the key byte at its position, the key repeating.
 */
#include <jni.h>
#include <string.h>

#include "cipher.h"

JNIEXPORT jbyteArray JNICALL
Java_com_selvanix_sdk_Encryptor_decryption(JNIEnv *env, jclass clazz, jbyteArray input)
{
    static const char key[] = CIPHER_KEY;
    const size_t key_len = sizeof(key) - 1;
    jsize len = (*env)->GetArrayLength(env, input);
    jbyteArray output = (*env)->NewByteArray(env, len);
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    for (jsize i = 0; i < len; i++)
        out[i] = (jbyte)(in[i] ^ key[i % key_len]);
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return output;
}
