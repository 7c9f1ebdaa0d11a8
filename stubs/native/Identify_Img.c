/* Stand-in for the maker's native image-quality library "Identify_Img" (IdentifyImg.getImgResult): a detail score read from the JPEG. */
/*
 * getImgResult(path) returns 100 x the bits per pixel of the photo's compressed (entropy-coded)
 * JPEG data. A sharp, detailed picture needs many bits per pixel; a blurred, dark or covered one
 * compresses to few, so it scores low (the app asks for a retake below 100, i.e. below 1 bit per
 * pixel). A file that can't be read, or that is not a baseline/progressive JPEG with a frame
 * header and scan data, scores 0.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static double score_jpeg(const unsigned char *d, long n) {
    if (n < 4 || d[0] != 0xFF || d[1] != 0xD8) {
        return 0;
    }
    long width = 0, height = 0, coded = 0;
    long i = 2;
    int in_scan = 0;
    while (i < n) {
        if (in_scan) {
            if (d[i] != 0xFF) {
                coded++;
                i++;
                continue;
            }
            if (i + 1 >= n) {
                break;
            }
            unsigned char m = d[i + 1];
            if (m == 0x00 || (m >= 0xD0 && m <= 0xD7)) { /* stuffed byte or restart marker */
                coded += 2;
                i += 2;
                continue;
            }
            if (m == 0xFF) { /* fill byte */
                i++;
                continue;
            }
            in_scan = 0; /* a marker ends the scan; read it below */
        }
        if (d[i] != 0xFF || i + 1 >= n) {
            break;
        }
        unsigned char marker = d[i + 1];
        if (marker == 0xFF) {
            i++;
            continue;
        }
        if (marker == 0xD9) { /* end of image */
            break;
        }
        if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
            i += 2;
            continue;
        }
        if (i + 3 >= n) {
            break;
        }
        long len = (d[i + 2] << 8) | d[i + 3];
        if (len < 2 || i + 2 + len > n) {
            break;
        }
        int is_sof = marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
        if (is_sof && len >= 7) {
            height = (d[i + 5] << 8) | d[i + 6];
            width = (d[i + 7] << 8) | d[i + 8];
        }
        i += 2 + len;
        if (marker == 0xDA) { /* start of scan: entropy-coded data follows */
            in_scan = 1;
        }
    }
    if (width <= 0 || height <= 0 || coded == 0) {
        return 0;
    }
    return coded * 8.0 * 100.0 / ((double) width * (double) height);
}

static double score_file(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return 0;
    }
    double score = 0;
    if (fseek(f, 0, SEEK_END) == 0) {
        long n = ftell(f);
        if (n > 0 && fseek(f, 0, SEEK_SET) == 0) {
            unsigned char *d = malloc((size_t) n);
            if (d != NULL && fread(d, 1, (size_t) n, f) == (size_t) n) {
                score = score_jpeg(d, n);
            }
            free(d);
        }
    }
    fclose(f);
    return score;
}

JNIEXPORT jdouble JNICALL Java_com_autonavi_image_IdentifyImg_getImgResult(JNIEnv *env, jclass cls, jstring jpath) {
    if (jpath == NULL) {
        return 0;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL) {
        return 0;
    }
    double score = score_file(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return score;
}
