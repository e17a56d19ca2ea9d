/*
 * rdpjni: bitmap decoders.
 * - com.fenreto.rdplib.bitmap.NativeLegacyBitmapDecoder: interleaved RLE (MS-RDPBCGR 2.2.9.1.1.3.1.2.4),
 *   handed on to FreeRDP's interleaved codec, and uncompressed bitmaps. Called as
 *   (src, srcOffset, width, height, bpp, dst), like the Java twin unnamed.RleBitmapDecoder: rows come
 *   bottom-up and go top-down into dst; 8 bpp gives palette indices, 15/16/24 bpp give 0x00RRGGBB.
 * - com.fenreto.rdplib.bitmap.NativeRdp6BitmapDecoder: 32 bpp bitmaps, the RDP 6.0 planar codec
 *   (MS-RDPEGDI 2.2.2.5.1) handed on to FreeRDP when compressed, raw BGRA rows otherwise; called as
 *   (compressed, src, srcOffset, width, height, alphaPresent[1] or null, dst), ARGB out.
 * The callers pass no source length: the decoders read what the bitmap needs from srcOffset on.
 */
#include <jni.h>
#include <pthread.h>
#include <freerdp/codec/color.h>
#include <freerdp/codec/interleaved.h>
#include <freerdp/codec/planar.h>

/* One context each, shared by the decoders and guarded by the lock. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static BITMAP_INTERLEAVED_CONTEXT* interleaved;
static BITMAP_PLANAR_CONTEXT* planar;
static jint planarWidth, planarHeight;

static int bytesPerPixel(int bpp)
{
	return (bpp + 7) / 8;
}

/* One pixel as the Java twin converts it (unnamed.PixelConverter.convertPixelBytes). */
static jint convertPixel(const BYTE* p, int bpp)
{
	int r, g, b;
	switch (bpp)
	{
		case 8:
			return p[0];
		case 15:
			if (p[0] == 0 && p[1] == 0)
				return 0;
			r = (p[1] << 1) & 0xf8;
			g = ((p[1] & 0x03) << 6) | ((p[0] & 0xe0) >> 2);
			b = (p[0] & 0x1f) << 3;
			return ((r | (r >> 5)) << 16) | ((g | (g >> 5)) << 8) | (b | (b >> 5));
		case 16:
			if (p[0] == 0 && p[1] == 0)
				return 0;
			r = p[1] & 0xf8;
			g = ((p[1] & 0x07) << 5) | ((p[0] & 0xe0) >> 3);
			b = (p[0] & 0x1f) << 3;
			return ((r | (r >> 5)) << 16) | ((g | (g >> 6)) << 8) | (b | (b >> 5));
		case 24:
			return (p[2] << 16) | (p[1] << 8) | p[0];
		default:
			return (jint)((p[3] << 24) | (p[2] << 16) | (p[1] << 8) | p[0]);
	}
}

static jint decodeRaw(JNIEnv* env, jbyteArray src, jint srcOffset, jint width, jint height, jint bpp, jintArray dst)
{
	const int bytes = bytesPerPixel(bpp);
	const jsize available = (*env)->GetArrayLength(env, src) - srcOffset;
	if (width <= 0 || height <= 0 || (jlong)width * height * bytes > available ||
	    (*env)->GetArrayLength(env, dst) < width * height)
		return -1;
	jbyte* in = (*env)->GetByteArrayElements(env, src, NULL);
	jint* out = (*env)->GetIntArrayElements(env, dst, NULL);
	const BYTE* p = (const BYTE*)in + srcOffset;
	for (int y = height - 1; y >= 0; y--)
		for (int x = 0; x < width; x++, p += bytes)
			out[y * width + x] = convertPixel(p, bpp);
	(*env)->ReleaseIntArrayElements(env, dst, out, 0);
	(*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
	return srcOffset + width * height * bytes;
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_bitmap_NativeLegacyBitmapDecoder_decodeUncompressed(
    JNIEnv* env, jobject self, jbyteArray src, jint srcOffset, jint width, jint height, jint bpp, jintArray dst)
{
	return decodeRaw(env, src, srcOffset, width, height, bpp, dst);
}

/* 0 on success, -1 when the data does not decode. */
JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_bitmap_NativeLegacyBitmapDecoder_decodeCompressed(
    JNIEnv* env, jobject self, jbyteArray src, jint srcOffset, jint width, jint height, jint bpp, jintArray dst)
{
	static gdiPalette indexPalette;
	const jsize available = (*env)->GetArrayLength(env, src) - srcOffset;
	int result = -1;
	if (width <= 0 || height <= 0 || available <= 0 || (*env)->GetArrayLength(env, dst) < width * height)
		return -1;
	pthread_mutex_lock(&lock);
	if (!interleaved)
	{
		interleaved = bitmap_interleaved_context_new(FALSE);
		/* 8 bpp keeps the palette index: entry i is the colour 0x0000ii. */
		indexPalette.format = PIXEL_FORMAT_XRGB32;
		for (int i = 0; i < 256; i++)
			indexPalette.palette[i] = i;
	}
	jbyte* in = (*env)->GetByteArrayElements(env, src, NULL);
	jint* out = (*env)->GetIntArrayElements(env, dst, NULL);
	if (interleaved_decompress(interleaved, (const BYTE*)in + srcOffset, available, width, height, bpp,
	                           (BYTE*)out, PIXEL_FORMAT_BGRX32, width * 4, 0, 0, width, height, &indexPalette))
	{
		for (int i = 0; i < width * height; i++)
			out[i] &= (bpp == 8) ? 0xff : 0xffffff;
		result = 0;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseIntArrayElements(env, dst, out, 0);
	(*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
	return result;
}

/* 0 on success, -1 when the data does not decode. alpha[0] tells whether the bitmap carried alpha. */
JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_bitmap_NativeRdp6BitmapDecoder_decode(
    JNIEnv* env, jobject self, jboolean compressed, jbyteArray src, jint srcOffset, jint width, jint height,
    jbooleanArray alpha, jintArray dst)
{
	const jsize available = (*env)->GetArrayLength(env, src) - srcOffset;
	jboolean hasAlpha = JNI_TRUE;
	int result = -1;
	if (!compressed)
	{
		result = decodeRaw(env, src, srcOffset, width, height, 32, dst) < 0 ? -1 : 0;
	}
	else if (width > 0 && height > 0 && available > 0 && (*env)->GetArrayLength(env, dst) >= width * height)
	{
		pthread_mutex_lock(&lock);
		if (!planar || width > planarWidth || height > planarHeight)
		{
			planarWidth = width > planarWidth ? width : planarWidth;
			planarHeight = height > planarHeight ? height : planarHeight;
			if (!planar)
				planar = freerdp_bitmap_planar_context_new(0, planarWidth, planarHeight);
			else
				freerdp_bitmap_planar_context_reset(planar, planarWidth, planarHeight);
		}
		jbyte* in = (*env)->GetByteArrayElements(env, src, NULL);
		jint* out = (*env)->GetIntArrayElements(env, dst, NULL);
		/* FormatHeader bit 0x20 (NA): no alpha plane, the decoder sets alpha to 0xff. */
		hasAlpha = (in[srcOffset] & 0x20) ? JNI_FALSE : JNI_TRUE;
		if (planar_decompress(planar, (const BYTE*)in + srcOffset, available, width, height, (BYTE*)out,
		                      PIXEL_FORMAT_BGRA32, width * 4, 0, 0, width, height, TRUE))
			result = 0;
		pthread_mutex_unlock(&lock);
		(*env)->ReleaseIntArrayElements(env, dst, out, 0);
		(*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
	}
	if (alpha != NULL && result == 0)
		(*env)->SetBooleanArrayRegion(env, alpha, 0, 1, &hasAlpha);
	return result;
}
