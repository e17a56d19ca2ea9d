/*
 * rdpjni: bulk decompression (MS-RDPBCGR 3.1.8, MS-RDPEGDI 3.1.8), handed on to FreeRDP's codecs:
 * - com.fenreto.rdplib.compression.NativeMppc64BcDecoder: MPPC with the 8K (level 0) or 64K (level 1)
 *   history, the Java twin being Mppc64BcDecoder;
 * - NativeRdp60BcDecoder: RDP 6.0 (NCRUSH);
 * - NativeRdp61BcDecoder: RDP 6.1 (XCRUSH).
 * Each keeps its history between packets; flush resets it (PACKET_FLUSHED). The callers pass only
 * compressed packets. The decompressed bytes are copied to the start of `out` and their count goes
 * to outLength[0] (0 when the packet does not decompress).
 */
#include <jni.h>
#include <stdint.h>
#include <freerdp/settings.h>
#include <freerdp/codec/bulk.h>
#include <freerdp/codec/mppc.h>
#include <freerdp/codec/ncrush.h>
#include <freerdp/codec/xcrush.h>

typedef int (*Decompress)(void* context, BYTE* src, UINT32 srcSize, BYTE** dst, UINT32* dstSize, UINT32 flags);

static void decode(JNIEnv* env, void* context, Decompress decompress, UINT32 type, jbyteArray in, jint offset,
                   jint length, jboolean packetAtFront, jbyteArray out, jintArray outLength)
{
	const UINT32 flags = PACKET_COMPRESSED | (packetAtFront ? PACKET_AT_FRONT : 0) | type;
	BYTE* result = NULL;
	UINT32 size = 0;
	jint count = 0;
	jbyte* src = (*env)->GetByteArrayElements(env, in, NULL);
	if (decompress(context, (BYTE*)src + offset, length, &result, &size, flags) >= 0 &&
	    size <= (UINT32)(*env)->GetArrayLength(env, out))
	{
		(*env)->SetByteArrayRegion(env, out, 0, size, (const jbyte*)result);
		count = size;
	}
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	(*env)->SetIntArrayRegion(env, outLength, 0, 1, &count);
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_create(JNIEnv* env, jobject self)
{
	return (jlong)(intptr_t)mppc_context_new(1, FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_destroy(JNIEnv* env, jobject self,
                                                                                        jlong handle)
{
	mppc_context_free((MPPC_CONTEXT*)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_flush(JNIEnv* env, jobject self,
                                                                                      jlong handle)
{
	mppc_context_reset((MPPC_CONTEXT*)(intptr_t)handle, FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeMppc64BcDecoder_decode(
    JNIEnv* env, jobject self, jlong handle, jint level, jbyteArray in, jint offset, jint length,
    jboolean packetAtFront, jbyteArray out, jintArray outLength)
{
	MPPC_CONTEXT* mppc = (MPPC_CONTEXT*)(intptr_t)handle;
	mppc_set_compression_level(mppc, level);
	decode(env, mppc, (Decompress)mppc_decompress, level ? PACKET_COMPR_TYPE_64K : PACKET_COMPR_TYPE_8K, in, offset,
	       length, packetAtFront, out, outLength);
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_create(JNIEnv* env, jobject self)
{
	return (jlong)(intptr_t)ncrush_context_new(FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_destroy(JNIEnv* env, jobject self,
                                                                                       jlong handle)
{
	ncrush_context_free((NCRUSH_CONTEXT*)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_flush(JNIEnv* env, jobject self,
                                                                                     jlong handle)
{
	ncrush_context_reset((NCRUSH_CONTEXT*)(intptr_t)handle, FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp60BcDecoder_decode(
    JNIEnv* env, jobject self, jlong handle, jbyteArray in, jint offset, jint length, jboolean packetAtFront,
    jbyteArray out, jintArray outLength)
{
	decode(env, (void*)(intptr_t)handle, (Decompress)ncrush_decompress, PACKET_COMPR_TYPE_RDP6, in, offset, length,
	       packetAtFront, out, outLength);
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_create(JNIEnv* env, jobject self)
{
	return (jlong)(intptr_t)xcrush_context_new(FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_destroy(JNIEnv* env, jobject self,
                                                                                       jlong handle)
{
	xcrush_context_free((XCRUSH_CONTEXT*)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_flush(JNIEnv* env, jobject self,
                                                                                     jlong handle)
{
	xcrush_context_reset((XCRUSH_CONTEXT*)(intptr_t)handle, FALSE);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_compression_NativeRdp61BcDecoder_decode(
    JNIEnv* env, jobject self, jlong handle, jbyteArray in, jint offset, jint length, jboolean packetAtFront,
    jbyteArray out, jintArray outLength)
{
	decode(env, (void*)(intptr_t)handle, (Decompress)xcrush_decompress, PACKET_COMPR_TYPE_RDP61, in, offset, length,
	       packetAtFront, out, outLength);
}
