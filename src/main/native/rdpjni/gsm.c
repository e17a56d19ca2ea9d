/*
 * rdpjni: GSM 6.10 in Microsoft's framing (WAVE_FORMAT_GSM610) for com.fenreto.rdplib.gsm.GsmCodec,
 * handed on to libgsm with GSM_OPT_WAV49. A block is 65 bytes for 320 samples: two frames, the first
 * 33 bytes long on decode and 32 on encode, as libgsm's WAV49 mode alternates.
 */
#include <jni.h>
#include <stdint.h>
#include <gsm.h>

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_create(JNIEnv* env, jobject self)
{
	gsm handle = gsm_create();
	int one = 1;
	if (handle)
		gsm_option(handle, GSM_OPT_WAV49, &one);
	return (jlong)(intptr_t)handle;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_destroy(JNIEnv* env, jobject self, jlong handle)
{
	if (handle)
		gsm_destroy((gsm)(intptr_t)handle);
}

/* Decodes `blocks` blocks of 65 bytes into 320 samples each; 0 on success, -1 on a bad frame. */
JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_decode(JNIEnv* env, jobject self, jlong handle, jint blocks,
                                                                  jbyteArray in, jint inOff, jshortArray out, jint outOff)
{
	gsm g = (gsm)(intptr_t)handle;
	int result = 0;
	jbyte* src = (*env)->GetByteArrayElements(env, in, NULL);
	jshort* dst = (*env)->GetShortArrayElements(env, out, NULL);
	gsm_byte* s = (gsm_byte*)src + inOff;
	gsm_signal* d = (gsm_signal*)dst + outOff;
	for (int i = 0; i < blocks && result == 0; i++, s += 65, d += 320)
	{
		if (gsm_decode(g, s, d) < 0 || gsm_decode(g, s + 33, d + 160) < 0)
			result = -1;
	}
	(*env)->ReleaseShortArrayElements(env, out, dst, 0);
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	return result;
}

/* Encodes `blocks` times 320 samples into blocks of 65 bytes. */
JNIEXPORT void JNICALL Java_com_fenreto_rdplib_gsm_GsmCodec_encode(JNIEnv* env, jobject self, jlong handle, jint blocks,
                                                                  jshortArray in, jint inOff, jbyteArray out, jint outOff)
{
	gsm g = (gsm)(intptr_t)handle;
	jshort* src = (*env)->GetShortArrayElements(env, in, NULL);
	jbyte* dst = (*env)->GetByteArrayElements(env, out, NULL);
	gsm_signal* s = (gsm_signal*)src + inOff;
	gsm_byte* d = (gsm_byte*)dst + outOff;
	for (int i = 0; i < blocks; i++, s += 320, d += 65)
	{
		gsm_encode(g, s, d);
		gsm_encode(g, s + 160, d + 32);
	}
	(*env)->ReleaseByteArrayElements(env, out, dst, 0);
	(*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
}
