/*
 * rdpjni: RC4 for com.fenreto.rdplib.NativeRc4Algorithm, handed on to libcrypto.
 * Same job as the Java twin unnamed.Rc4Cipher: init runs the key schedule over keyLen bytes,
 * transform XORs the key stream over len bytes (in place or out of place).
 */
#define OPENSSL_SUPPRESS_DEPRECATED
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <openssl/rc4.h>

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_create(JNIEnv* env, jobject self)
{
	return (jlong)(intptr_t)calloc(1, sizeof(RC4_KEY));
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_destroy(JNIEnv* env, jobject self, jlong ctx)
{
	free((void*)(intptr_t)ctx);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_init(JNIEnv* env, jobject self, jlong ctx,
                                                                       jbyteArray key, jint keyLen)
{
	jbyte* k = (*env)->GetByteArrayElements(env, key, NULL);
	RC4_set_key((RC4_KEY*)(intptr_t)ctx, keyLen, (const unsigned char*)k);
	(*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_NativeRc4Algorithm_transform(JNIEnv* env, jobject self, jlong ctx,
                                                                            jbyteArray in, jint inOff,
                                                                            jbyteArray out, jint outOff, jint len)
{
	jbyte* src = (*env)->GetByteArrayElements(env, in, NULL);
	if ((*env)->IsSameObject(env, in, out))
	{
		RC4((RC4_KEY*)(intptr_t)ctx, len, (unsigned char*)src + inOff, (unsigned char*)src + outOff);
		(*env)->ReleaseByteArrayElements(env, in, src, 0);
		return;
	}
	jbyte* dst = (*env)->GetByteArrayElements(env, out, NULL);
	RC4((RC4_KEY*)(intptr_t)ctx, len, (unsigned char*)src + inOff, (unsigned char*)dst + outOff);
	(*env)->ReleaseByteArrayElements(env, out, dst, 0);
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
}
