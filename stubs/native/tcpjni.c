/*
 * Stand-in for libtcpjni, the native H.264 decoder/renderer behind
 * com.evrebex.liblink.jni.H264JNI. It decodes nothing: it keeps per-stream state
 * (keyed by the stream key string) with the source and view sizes, zoom and pan,
 * counts the NAL units it is fed, and returns the display quad the Java side reads:
 * the source fitted into the view (full view {1,1,0, 1,-1,0, -1,-1,0, -1,1,0} when the
 * aspect ratios match), scaled by setScale and moved by setLayout.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

struct stream {
    char *key;
    int src_w, src_h, view_w, view_h;
    float scale, cx, cy;
    long frames, draws;
    int paused;
    struct stream *next;
};

static struct stream *streams;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Finds (or with create, makes) the stream for key; call with lock held. */
static struct stream *find(JNIEnv *env, jstring jkey, int create)
{
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    struct stream *s;
    for (s = streams; s != NULL; s = s->next) {
        if (strcmp(s->key, key) == 0) {
            break;
        }
    }
    if (s == NULL && create) {
        s = calloc(1, sizeof(*s));
        s->key = strdup(key);
        s->scale = 1.0f;
        s->next = streams;
        streams = s;
    }
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return s;
}

/* Half width and height of the quad in normalized device coordinates. */
static void extent(const struct stream *s, float *hw, float *hh)
{
    *hw = 1.0f;
    *hh = 1.0f;
    if (s->src_w > 0 && s->src_h > 0 && s->view_w > 0 && s->view_h > 0) {
        float src = (float) s->src_w / s->src_h;
        float view = (float) s->view_w / s->view_h;
        if (src > view) {
            *hh = view / src;
        } else {
            *hw = src / view;
        }
    }
    *hw *= s->scale;
    *hh *= s->scale;
}

/* A zoomed quad keeps covering the view; a smaller one stays inside it. */
static void clamp(struct stream *s)
{
    float hw, hh, lx, ly;
    extent(s, &hw, &hh);
    lx = fabsf(hw - 1.0f);
    ly = fabsf(hh - 1.0f);
    s->cx = s->cx > lx ? lx : (s->cx < -lx ? -lx : s->cx);
    s->cy = s->cy > ly ? ly : (s->cy < -ly ? -ly : s->cy);
}

JNIEXPORT jint JNICALL Java_com_evrebex_liblink_jni_H264JNI_initFFmpeg(JNIEnv *env, jobject obj,
        jint width, jint height, jstring key)
{
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 1);
    s->src_w = width;
    s->src_h = height;
    s->frames = 0;
    clamp(s);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrebex_liblink_jni_H264JNI_drawFrame(JNIEnv *env, jobject obj, jstring key)
{
    pthread_mutex_lock(&lock);
    find(env, key, 1)->draws++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_evrebex_liblink_jni_H264JNI_surfaceCreated(JNIEnv *env, jobject obj,
        jint view_w, jint view_h, jint src_w, jint src_h, jstring key)
{
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 1);
    s->view_w = view_w;
    s->view_h = view_h;
    s->src_w = src_w;
    s->src_h = src_h;
    clamp(s);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_evrebex_liblink_jni_H264JNI_uninitialize(JNIEnv *env, jobject obj, jstring key)
{
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 0);
    if (s != NULL) {
        struct stream **p = &streams;
        while (*p != s) {
            p = &(*p)->next;
        }
        *p = s->next;
        free(s->key);
        free(s);
    }
    pthread_mutex_unlock(&lock);
}

/* Multiplies the zoom (1x to 8x) about the view centre. */
JNIEXPORT void JNICALL Java_com_evrebex_liblink_jni_H264JNI_setScale(JNIEnv *env, jobject obj,
        jfloat ratio, jstring key)
{
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 1);
    float scale = s->scale * ratio;
    scale = scale < 1.0f ? 1.0f : (scale > 8.0f ? 8.0f : scale);
    s->cx *= scale / s->scale;
    s->cy *= scale / s->scale;
    s->scale = scale;
    clamp(s);
    pthread_mutex_unlock(&lock);
}

/* Moves the quad by a fraction of the view (x right, y down). */
JNIEXPORT void JNICALL Java_com_evrebex_liblink_jni_H264JNI_setLayout(JNIEnv *env, jobject obj,
        jfloat x, jfloat y, jstring key)
{
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 1);
    s->cx += 2.0f * x;
    s->cy -= 2.0f * y;
    clamp(s);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jfloatArray JNICALL Java_com_evrebex_liblink_jni_H264JNI_getSquareVertices(JNIEnv *env, jobject obj,
        jstring key)
{
    float hw, hh;
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 1);
    extent(s, &hw, &hh);
    float r = s->cx + hw, l = s->cx - hw, t = s->cy + hh, b = s->cy - hh;
    pthread_mutex_unlock(&lock);
    jfloat v[12] = {r, t, 0, r, b, 0, l, b, 0, l, t, 0};
    jfloatArray out = (*env)->NewFloatArray(env, 12);
    (*env)->SetFloatArrayRegion(env, out, 0, 12, v);
    return out;
}

/* Counts the unit; returns its length, or 0 while paused. */
JNIEXPORT jint JNICALL Java_com_evrebex_liblink_jni_H264JNI_decodeNal(JNIEnv *env, jobject obj,
        jbyteArray data, jint length, jstring key)
{
    int result = 0;
    pthread_mutex_lock(&lock);
    struct stream *s = find(env, key, 1);
    if (!s->paused) {
        s->frames++;
        result = length;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* No pixels are decoded: after the first frame the picture is black. */
JNIEXPORT jint JNICALL Java_com_evrebex_liblink_jni_H264JNI_screenShot(JNIEnv *env, jobject obj,
        jbyteArray buffer, jstring key)
{
    pthread_mutex_lock(&lock);
    long frames = find(env, key, 1)->frames;
    pthread_mutex_unlock(&lock);
    if (frames == 0) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    memset(bytes, 0, n);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_evrebex_liblink_jni_H264JNI_pause(JNIEnv *env, jobject obj, jstring key)
{
    pthread_mutex_lock(&lock);
    find(env, key, 1)->paused = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrebex_liblink_jni_H264JNI_resume(JNIEnv *env, jobject obj, jstring key)
{
    pthread_mutex_lock(&lock);
    find(env, key, 1)->paused = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}
