/*
 * rdpjni: streaming MS-ADPCM (WAVE_FORMAT_ADPCM) decoder for com.fenreto.rdplib.sound.NativeAdpcmDecoder.
 * Bytes may arrive in any split: the position inside the current block and each channel's state
 * are kept between calls, as the Java decoders (unnamed.ImaAdpcmDecoder for one channel,
 * unnamed.PlanarDecoder for two) do. A block starts with the header (predictor index, delta,
 * sample1, sample2 per channel); its two header samples come out as sample2 then sample1, then each
 * byte gives two samples, high nibble first (with two channels: left from the high nibble).
 * Output is interleaved 16-bit PCM; the count of samples written goes to outCount[0].
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static const int adaptationTable[16] = { 230, 230, 230, 230, 307, 409, 512, 614,
	                                     768, 614, 512, 409, 307, 230, 230, 230 };

typedef struct
{
	int coef1, coef2, delta, sample1, sample2;
} ChannelState;

typedef struct
{
	int channels;
	int blockSize;
	int position;
	int numCoef;
	int* coef1;
	int* coef2;
	ChannelState state[2];
} AdpcmDecoder;

static int readShort(const jbyte* p)
{
	return (int16_t)((p[0] & 0xff) | ((p[1] & 0xff) << 8));
}

static int signed16(int value)
{
	return (value & 0x8000) ? value - 0x10000 : value;
}

static short decodeNibble(ChannelState* s, int n)
{
	int nibble = (n & 8) ? n - 16 : n;
	int predictor = ((s->sample1 * s->coef1 + s->sample2 * s->coef2) >> 8) + s->delta * nibble;
	if (predictor > 32767)
		predictor = 32767;
	else if (predictor < -32768)
		predictor = -32768;
	s->sample2 = s->sample1;
	s->sample1 = predictor;
	s->delta = (adaptationTable[n] * s->delta) >> 8;
	if (s->delta < 16)
		s->delta = 16;
	return (short)predictor;
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_create(JNIEnv* env, jobject self, jint channels,
                                                                               jint blockSize, jbyteArray coefficients,
                                                                               jint coOffset, jint coLength)
{
	AdpcmDecoder* d = calloc(1, sizeof(AdpcmDecoder));
	jbyte* c = (*env)->GetByteArrayElements(env, coefficients, NULL);
	const jbyte* p = c + coOffset;
	/* wSamplesPerBlock (2 bytes), wNumCoef (2 bytes), then wNumCoef pairs of (iCoef1, iCoef2). */
	int numCoef = coLength >= 4 ? ((p[2] & 0xff) | ((p[3] & 0xff) << 8)) : 0;
	if (4 + numCoef * 4 > coLength)
		numCoef = (coLength - 4) / 4;
	d->channels = channels == 2 ? 2 : 1;
	d->blockSize = blockSize;
	d->numCoef = numCoef;
	d->coef1 = calloc(numCoef > 0 ? numCoef : 1, sizeof(int));
	d->coef2 = calloc(numCoef > 0 ? numCoef : 1, sizeof(int));
	for (int i = 0; i < numCoef; i++)
	{
		d->coef1[i] = readShort(p + 4 + i * 4);
		d->coef2[i] = readShort(p + 6 + i * 4);
	}
	(*env)->ReleaseByteArrayElements(env, coefficients, c, JNI_ABORT);
	return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_destroy(JNIEnv* env, jobject self, jlong handle)
{
	AdpcmDecoder* d = (AdpcmDecoder*)(intptr_t)handle;
	if (!d)
		return;
	free(d->coef1);
	free(d->coef2);
	free(d);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_reset(JNIEnv* env, jobject self, jlong handle)
{
	((AdpcmDecoder*)(intptr_t)handle)->position = 0;
}

/* Reads one header byte at `index` of the block header into the channel states. */
static void headerByte(AdpcmDecoder* d, int index, int value)
{
	const int channels = d->channels;
	const int field = index / channels; /* 0 predictor, 1-2 delta, 3-4 sample1, 5-6 sample2 */
	ChannelState* s;
	int predictor;

	if (field == 0)
	{
		s = &d->state[index % channels];
		predictor = value < d->numCoef ? value : 0;
		s->coef1 = d->numCoef ? d->coef1[predictor] : 0;
		s->coef2 = d->numCoef ? d->coef2[predictor] : 0;
		return;
	}
	/* After the predictor bytes, each field is two bytes per channel, channel after channel. */
	index -= channels;
	s = &d->state[(index / 2) % channels];
	switch (index / (2 * channels))
	{
		case 0:
			s->delta = (index & 1) ? signed16(s->delta | (value << 8)) : value;
			break;
		case 1:
			s->sample1 = (index & 1) ? signed16(s->sample1 | (value << 8)) : value;
			break;
		default:
			s->sample2 = (index & 1) ? signed16(s->sample2 | (value << 8)) : value;
			break;
	}
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_sound_NativeAdpcmDecoder_decode(JNIEnv* env, jobject self, jlong handle,
                                                                              jbyteArray input, jint inOffset, jint inLength,
                                                                              jshortArray output, jint outOffset,
                                                                              jintArray outCount)
{
	AdpcmDecoder* d = (AdpcmDecoder*)(intptr_t)handle;
	const int headerSize = 7 * d->channels;
	jbyte* in = (*env)->GetByteArrayElements(env, input, NULL);
	jshort* out = (*env)->GetShortArrayElements(env, output, NULL);
	jint written = 0;
	jshort* o = out + outOffset;

	for (int n = 0; n < inLength; n++)
	{
		const int value = in[inOffset + n] & 0xff;
		if (d->position < headerSize)
		{
			headerByte(d, d->position, value);
			if (d->position == headerSize - 1)
			{
				for (int c = 0; c < d->channels; c++)
					o[written++] = (short)d->state[c].sample2;
				for (int c = 0; c < d->channels; c++)
					o[written++] = (short)d->state[c].sample1;
			}
		}
		else
		{
			o[written++] = decodeNibble(&d->state[0], (value >> 4) & 15);
			o[written++] = decodeNibble(&d->state[d->channels - 1], value & 15);
		}
		if (++d->position == d->blockSize)
			d->position = 0;
	}

	(*env)->ReleaseShortArrayElements(env, output, out, 0);
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	(*env)->SetIntArrayRegion(env, outCount, 0, 1, &written);
}
