/*
 * Stand-in for the native scan library scan-jni, which can't be had here.
 * It serves the four native methods of
 * com.dalrotia.secdroid.engine.impl.apkscan.DexScanner.
 *
 * Its signature database is its own plain format: a UTF-8 text file whose
 * first line is the version and each further line one signature, the virus
 * name, a tab, and a token. tokenMatch reads the classes.dex of an APK (a zip
 * archive, stored or deflated) and names the first signature whose token
 * occurs in it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <zlib.h>

#define MAX_HANDLES 16
#define UNZIP_ERRO "unzip erro"

typedef struct {
    int count;
    char **names;
    char **tokens;
} Mpse;

static Mpse *handles[MAX_HANDLES];

static char *read_file(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    char *buf = NULL;
    if (fseek(f, 0, SEEK_END) == 0) {
        long n = ftell(f);
        if (n >= 0 && fseek(f, 0, SEEK_SET) == 0) {
            buf = malloc(n + 1);
            if (buf != NULL && fread(buf, 1, n, f) != (size_t) n) {
                free(buf);
                buf = NULL;
            }
            if (buf != NULL) {
                buf[n] = '\0';
                *size = n;
            }
        }
    }
    fclose(f);
    return buf;
}

static char *read_jpath(JNIEnv *env, jstring jpath, long *size) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char *buf = read_file(path, size);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return buf;
}

static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned long rd32(const unsigned char *p) {
    return (unsigned long) p[0] | (unsigned long) p[1] << 8 | (unsigned long) p[2] << 16 | (unsigned long) p[3] << 24;
}

/* Reads classes.dex out of the zip archive in buf; NULL when it isn't there. */
static unsigned char *read_dex(const unsigned char *buf, long size, unsigned long *dex_size) {
    long eocd = -1;
    for (long i = size - 22; i >= 0 && i >= size - 22 - 65535; i--) {
        if (rd32(buf + i) == 0x06054b50UL) { eocd = i; break; }
    }
    if (eocd < 0) return NULL;
    unsigned entries = rd16(buf + eocd + 10);
    unsigned long pos = rd32(buf + eocd + 16);
    for (unsigned e = 0; e < entries; e++) {
        if (pos + 46 > (unsigned long) size || rd32(buf + pos) != 0x02014b50UL) return NULL;
        const unsigned char *c = buf + pos;
        unsigned method = rd16(c + 10);
        unsigned long csize = rd32(c + 20), usize = rd32(c + 24);
        unsigned nlen = rd16(c + 28), xlen = rd16(c + 30), clen = rd16(c + 32);
        unsigned long local = rd32(c + 42);
        if (pos + 46 + nlen > (unsigned long) size) return NULL;
        if (nlen == 11 && memcmp(c + 46, "classes.dex", 11) == 0) {
            if (local + 30 > (unsigned long) size || rd32(buf + local) != 0x04034b50UL) return NULL;
            unsigned long data = local + 30 + rd16(buf + local + 26) + rd16(buf + local + 28);
            if (data + csize > (unsigned long) size) return NULL;
            unsigned char *out = malloc(usize ? usize : 1);
            if (out == NULL) return NULL;
            if (method == 0 && csize == usize) {
                memcpy(out, buf + data, usize);
            } else if (method == 8) {
                z_stream zs;
                memset(&zs, 0, sizeof(zs));
                if (inflateInit2(&zs, -MAX_WBITS) != Z_OK) { free(out); return NULL; }
                zs.next_in = (unsigned char *) buf + data;
                zs.avail_in = csize;
                zs.next_out = out;
                zs.avail_out = usize;
                int rc = inflate(&zs, Z_FINISH);
                inflateEnd(&zs);
                if (rc != Z_STREAM_END || zs.total_out != usize) { free(out); return NULL; }
            } else {
                free(out);
                return NULL;
            }
            *dex_size = usize;
            return out;
        }
        pos += 46 + nlen + xlen + clen;
    }
    return NULL;
}

static void free_mpse(Mpse *m) {
    for (int i = 0; i < m->count; i++) {
        free(m->names[i]);
        free(m->tokens[i]);
    }
    free(m->names);
    free(m->tokens);
    free(m);
}

JNIEXPORT jint JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_initMpse(JNIEnv *env, jobject thiz, jstring filename) {
    long size = 0;
    char *text = read_jpath(env, filename, &size);
    if (text == NULL) return -1;
    int slot = -1;
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (handles[i] == NULL) { slot = i; break; }
    }
    Mpse *m = calloc(1, sizeof(Mpse));
    if (slot < 0 || m == NULL) { free(text); free(m); return -1; }
    char *save = NULL;
    char *line = strtok_r(text, "\r\n", &save); /* the version */
    while (line != NULL && (line = strtok_r(NULL, "\r\n", &save)) != NULL) {
        char *tab = strchr(line, '\t');
        if (tab == NULL || tab[1] == '\0') continue;
        *tab = '\0';
        m->names = realloc(m->names, (m->count + 1) * sizeof(char *));
        m->tokens = realloc(m->tokens, (m->count + 1) * sizeof(char *));
        m->names[m->count] = strdup(line);
        m->tokens[m->count] = strdup(tab + 1);
        m->count++;
    }
    free(text);
    handles[slot] = m;
    return slot;
}

JNIEXPORT jstring JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_tokenMatch(JNIEnv *env, jobject thiz, jint handle, jstring inputFile) {
    if (handle < 0 || handle >= MAX_HANDLES || handles[handle] == NULL) return (*env)->NewStringUTF(env, "");
    Mpse *m = handles[handle];
    long size = 0;
    char *buf = read_jpath(env, inputFile, &size);
    unsigned long dex_size = 0;
    unsigned char *dex = buf == NULL ? NULL : read_dex((unsigned char *) buf, size, &dex_size);
    free(buf);
    if (dex == NULL) return (*env)->NewStringUTF(env, UNZIP_ERRO);
    const char *found = "";
    for (int i = 0; i < m->count; i++) {
        if (memmem(dex, dex_size, m->tokens[i], strlen(m->tokens[i])) != NULL) {
            found = m->names[i];
            break;
        }
    }
    jstring result = (*env)->NewStringUTF(env, found);
    free(dex);
    return result;
}

JNIEXPORT void JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_freeMpse(JNIEnv *env, jobject thiz, jint handle) {
    if (handle >= 0 && handle < MAX_HANDLES && handles[handle] != NULL) {
        free_mpse(handles[handle]);
        handles[handle] = NULL;
    }
}

JNIEXPORT jstring JNICALL
Java_com_dalrotia_secdroid_engine_impl_apkscan_DexScanner_getSvdVersion(JNIEnv *env, jobject thiz, jstring filename) {
    long size = 0;
    char *text = read_jpath(env, filename, &size);
    if (text == NULL) return (*env)->NewStringUTF(env, "");
    text[strcspn(text, "\r\n")] = '\0';
    jstring version = (*env)->NewStringUTF(env, text);
    free(text);
    return version;
}
