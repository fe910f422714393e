/*
 * well-audio.c - native frequency detector for com.obroria.alcohol MainActivity.
 * InitDetect(n) prepares an n-point radix-2 FFT (n must be a power of two), DoDetect
 * windows 16-bit LE mono PCM from a direct ByteBuffer (Hann, zero-padded to n) and
 * returns the strongest bin in 1..n/2-1 (parabolically refined, so it may be
 * fractional); ExitDetect frees everything. Plain C99, no external libraries.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <pthread.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER; /* DoDetect vs. Init/Exit */
static int N = 0;                         /* transform size, 0 = not initialised */
static float *re, *im, *cosT, *sinT, *mag;

static void release(void) {
    free(re); free(im); free(cosT); free(sinT); free(mag);
    re = im = cosT = sinT = mag = NULL;
    N = 0;
}

JNIEXPORT void JNICALL
Java_com_obroria_alcohol_activity_MainActivity_InitDetect(JNIEnv *env, jobject self, jint n) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    release();
    if (n >= 4 && (n & (n - 1)) == 0) {
        re = malloc(n * sizeof *re); im = malloc(n * sizeof *im);
        cosT = malloc(n / 2 * sizeof *cosT); sinT = malloc(n / 2 * sizeof *sinT);
        mag = malloc(n / 2 * sizeof *mag);
        if (re && im && cosT && sinT && mag) {
            for (int k = 0; k < n / 2; k++) {       /* twiddles e^{-2*pi*i*k/n} */
                cosT[k] = (float)cos(2.0 * M_PI * k / n);
                sinT[k] = (float)-sin(2.0 * M_PI * k / n);
            }
            N = n;
        } else release();
    }
    pthread_mutex_unlock(&lock);
}

static void fft(void) {                     /* in-place iterative radix-2 DIT */
    for (int i = 1, j = 0; i < N; i++) {    /* bit-reversal permutation */
        int bit = N >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j |= bit;
        if (i < j) { float t = re[i]; re[i] = re[j]; re[j] = t; t = im[i]; im[i] = im[j]; im[j] = t; }
    }
    for (int len = 2; len <= N; len <<= 1) {
        int half = len / 2, step = N / len;
        for (int s = 0; s < N; s += len)
            for (int k = 0; k < half; k++) {
                float wr = cosT[k * step], wi = sinT[k * step];
                int a = s + k, b = a + half;
                float xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                re[b] = re[a] - xr; im[b] = im[a] - xi;
                re[a] += xr;        im[a] += xi;
            }
    }
}

JNIEXPORT jfloat JNICALL
Java_com_obroria_alcohol_activity_MainActivity_DoDetect(JNIEnv *env, jobject self, jobject buf, jint count) {
    (void)self;
    if (buf == NULL) return 0.0f;
    const uint8_t *p = (*env)->GetDirectBufferAddress(env, buf);
    jlong cap = (*env)->GetDirectBufferCapacity(env, buf);
    float result = 0.0f;
    pthread_mutex_lock(&lock);
    if (N == 0 || p == NULL || cap < 2 || count <= 0) goto out;
    int m = count < N ? count : N;
    if (m > cap / 2) m = (int)(cap / 2);
    for (int i = 0; i < N; i++) {
        float w = m > 1 ? 0.5f - 0.5f * (float)cos(2.0 * M_PI * i / (m - 1)) : 1.0f;
        re[i] = i < m ? (int16_t)(p[2 * i] | (p[2 * i + 1] << 8)) * w : 0.0f;
        im[i] = 0.0f;
    }
    fft();
    int best = 1;
    for (int k = 1; k < N / 2; k++) {
        mag[k] = sqrtf(re[k] * re[k] + im[k] * im[k]);
        if (mag[k] > mag[best]) best = k;
    }
    result = (float)best;
    if (best > 1 && best < N / 2 - 1) {     /* parabolic refinement on log magnitude */
        float a = logf(mag[best - 1] + 1e-9f), b = logf(mag[best] + 1e-9f), c = logf(mag[best + 1] + 1e-9f);
        float d = a - 2.0f * b + c;
        if (d < 0.0f) result += 0.5f * (a - c) / d;
    }
out:
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL
Java_com_obroria_alcohol_activity_MainActivity_ExitDetect(JNIEnv *env, jobject self) {
    (void)env; (void)self;
    pthread_mutex_lock(&lock);
    release();
    pthread_mutex_unlock(&lock);
}
