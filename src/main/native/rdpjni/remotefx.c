/*
 * rdpjni: RemoteFX tile decoding (MS-RDPRFX 3.1.8.1) for com.fenreto.rdplib.remotefx.NativeRemoteFxDecoder.
 * decodeTile takes the entropy mode of TS_RFX_CONTEXT (RLGR1 = 1, RLGR3 = 4), the dequantisation
 * factor (1 << (quant - 1)) of each of the ten sub-bands for Y, Cb and Cr, band 9 first (band 0 is
 * LL3, then LH3, HL3, HH3, LH2, HL2, HH2, LH1, HL1, HH1), and the three encoded components. It
 * returns the 64x64 tile as ARGB ints. RLGR decoding, the inverse DWT and the colour conversion are
 * handed on to FreeRDP's RemoteFX codec and primitives; the differential LL3 band and the
 * dequantisation by the given factors are done here.
 */
#include <jni.h>
#include <stdlib.h>
#include <pthread.h>
#include <freerdp/codec/color.h>
#include <freerdp/codec/rfx.h>
#include <freerdp/primitives.h>

#define TILE_COEFFICIENTS 4096

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static RFX_CONTEXT* rfx;
static INT16* planes[3];
static INT16* dwtBuffer;

/* Sub-band layout of the coefficient buffer: offset, length and band index of its factor. */
static const int subbands[10][3] = { { 0, 1024, 8 },    { 1024, 1024, 7 }, { 2048, 1024, 9 }, { 3072, 256, 5 },
	                                 { 3328, 256, 4 },  { 3584, 256, 6 },  { 3840, 64, 2 },   { 3904, 64, 1 },
	                                 { 3968, 64, 3 },   { 4032, 64, 0 } };

static BOOL decodeComponent(RLGR_MODE mode, const BYTE* data, UINT32 size, const jint* factors, INT16* buffer)
{
	if (rfx->rlgr_decode(mode, data, size, buffer, TILE_COEFFICIENTS) < 0)
		return FALSE;
	/* LL3 is sent as differences from its previous coefficient. */
	for (int i = 4033; i < TILE_COEFFICIENTS; i++)
		buffer[i] += buffer[i - 1];
	for (int b = 0; b < 10; b++)
	{
		const int factor = factors[subbands[b][2]];
		for (int i = subbands[b][0]; i < subbands[b][0] + subbands[b][1]; i++)
			buffer[i] = (INT16)(buffer[i] * factor);
	}
	rfx->dwt_2d_decode(buffer, dwtBuffer);
	return TRUE;
}

JNIEXPORT jintArray JNICALL Java_com_fenreto_rdplib_remotefx_NativeRemoteFxDecoder_decodeTile(
    JNIEnv* env, jobject self, jint entropyMode, jint l9, jint l8, jint l7, jint l6, jint l5, jint l4, jint l3,
    jint l2, jint l1, jint l0, jint c9, jint c8, jint c7, jint c6, jint c5, jint c4, jint c3, jint c2, jint c1,
    jint c0, jint r9, jint r8, jint r7, jint r6, jint r5, jint r4, jint r3, jint r2, jint r1, jint r0,
    jbyteArray y, jint yLength, jbyteArray cb, jint cbLength, jbyteArray cr, jint crLength)
{
	const jint factors[3][10] = { { l0, l1, l2, l3, l4, l5, l6, l7, l8, l9 },
		                          { c0, c1, c2, c3, c4, c5, c6, c7, c8, c9 },
		                          { r0, r1, r2, r3, r4, r5, r6, r7, r8, r9 } };
	const jbyteArray data[3] = { y, cb, cr };
	const jint lengths[3] = { yLength, cbLength, crLength };
	const RLGR_MODE mode = entropyMode == 4 ? RLGR3 : RLGR1;
	const prim_size_t tile = { 64, 64 };
	jint pixels[TILE_COEFFICIENTS];
	jintArray result = NULL;
	BOOL ok = TRUE;

	pthread_mutex_lock(&lock);
	if (!rfx)
	{
		rfx = rfx_context_new(FALSE);
		for (int c = 0; c < 3; c++)
			planes[c] = _aligned_malloc(TILE_COEFFICIENTS * sizeof(INT16), 16);
		dwtBuffer = _aligned_malloc(2 * TILE_COEFFICIENTS * sizeof(INT16) + 64, 16);
	}
	for (int c = 0; c < 3 && ok; c++)
	{
		jbyte* bytes = (*env)->GetByteArrayElements(env, data[c], NULL);
		ok = decodeComponent(mode, (const BYTE*)bytes, lengths[c], factors[c], planes[c]);
		(*env)->ReleaseByteArrayElements(env, data[c], bytes, JNI_ABORT);
	}
	if (ok)
	{
		const INT16* const source[3] = { planes[0], planes[1], planes[2] };
		ok = primitives_get()->yCbCrToRGB_16s8u_P3AC4R(source, 64 * sizeof(INT16), (BYTE*)pixels, 64 * 4,
		                                                PIXEL_FORMAT_BGRX32, &tile) == PRIMITIVES_SUCCESS;
	}
	pthread_mutex_unlock(&lock);

	if (ok && (result = (*env)->NewIntArray(env, TILE_COEFFICIENTS)) != NULL)
		(*env)->SetIntArrayRegion(env, result, 0, TILE_COEFFICIENTS, pixels);
	return result;
}
