/* Stand-in for the maker's native image library "imageapi" (ImageAPI.Encode): embeds a photo's thumbnail into the full-size photo file. */
/*
 * Encode(src, dst): src is the full-size photo ("a.jpg"), dst its thumbnail ("a_small.jpg", which
 * the app shows and whose CRC it records, so dst is only read). The thumbnail's bytes are appended
 * to src, followed by a 24-byte footer:
 *     8 bytes  offset of the thumbnail in the file, big-endian
 *     8 bytes  length of the thumbnail, big-endian
 *     8 bytes  "PPTHUMB1"
 * A JPEG decoder stops at the image's end marker, so src still shows as the same picture. An
 * earlier embedded thumbnail is cut off first, so encoding the same pair again gives the same
 * file. Returns 0 on success, -4 for a missing argument, -1 when src can't be read, -2 when dst
 * is missing or empty, -3 when src can't be written. A photo without a thumbnail of its own (src and
 * dst the same file, as the single-photo slots give) has nothing to embed: it is left as it is.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static const char MAGIC[8] = {'P', 'P', 'T', 'H', 'U', 'M', 'B', '1'};
#define FOOTER_SIZE 24

static void put_u64(unsigned char *p, unsigned long long v) {
    for (int i = 7; i >= 0; i--) {
        p[i] = (unsigned char) (v & 0xff);
        v >>= 8;
    }
}

static unsigned long long get_u64(const unsigned char *p) {
    unsigned long long v = 0;
    for (int i = 0; i < 8; i++) {
        v = (v << 8) | p[i];
    }
    return v;
}

static unsigned char *read_all(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    unsigned char *data = NULL;
    if (fseek(f, 0, SEEK_END) == 0) {
        long n = ftell(f);
        if (n >= 0 && fseek(f, 0, SEEK_SET) == 0) {
            data = malloc(n > 0 ? (size_t) n : 1);
            if (data != NULL && fread(data, 1, (size_t) n, f) != (size_t) n) {
                free(data);
                data = NULL;
            } else {
                *size = n;
            }
        }
    }
    fclose(f);
    return data;
}

static int encode(const char *src, const char *dst) {
    if (strcmp(src, dst) == 0) {
        return access(src, R_OK) == 0 ? 0 : -1;
    }
    long thumb_size = 0;
    unsigned char *thumb = read_all(dst, &thumb_size);
    if (thumb == NULL || thumb_size == 0) {
        free(thumb);
        return -2;
    }
    long photo_size = 0;
    unsigned char *photo = read_all(src, &photo_size);
    if (photo == NULL) {
        free(thumb);
        return -1;
    }
    long keep = photo_size;
    if (photo_size >= FOOTER_SIZE && memcmp(photo + photo_size - 8, MAGIC, 8) == 0) {
        unsigned long long offset = get_u64(photo + photo_size - FOOTER_SIZE);
        if (offset <= (unsigned long long) (photo_size - FOOTER_SIZE)) {
            keep = (long) offset;
        }
    }
    unsigned char footer[FOOTER_SIZE];
    put_u64(footer, (unsigned long long) keep);
    put_u64(footer + 8, (unsigned long long) thumb_size);
    memcpy(footer + 16, MAGIC, 8);

    int rc = 0;
    FILE *out = fopen(src, "wb");
    if (out == NULL) {
        rc = -3;
    } else {
        if (fwrite(photo, 1, (size_t) keep, out) != (size_t) keep
                || fwrite(thumb, 1, (size_t) thumb_size, out) != (size_t) thumb_size
                || fwrite(footer, 1, FOOTER_SIZE, out) != FOOTER_SIZE) {
            rc = -3;
        }
        if (fclose(out) != 0) {
            rc = -3;
        }
    }
    free(photo);
    free(thumb);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_autonavi_collection_image_ImageAPI_Encode(JNIEnv *env, jobject self,
                                                                          jstring jsrc, jstring jdst) {
    if (jsrc == NULL || jdst == NULL) {
        return -4;
    }
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    int rc = (src == NULL || dst == NULL) ? -4 : encode(src, dst);
    if (src != NULL) {
        (*env)->ReleaseStringUTFChars(env, jsrc, src);
    }
    if (dst != NULL) {
        (*env)->ReleaseStringUTFChars(env, jdst, dst);
    }
    return rc;
}
