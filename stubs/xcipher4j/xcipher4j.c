/*
 * A plain stand-in for the vendor's native library xcipher4j. It is NOT the real library and
 * talks to no device. It exports InitXCipher and exactly the natives of
 * com.pellenix.xcipher.XCipherLib that XCipherEngineEx and XCipherSessionUtils call, each doing
 * the plainest work from its inputs, so the native-library path can be run and tested:
 *
 * - Devices and sessions are handles from counters. SDF_OpenDeviceWithPath reads the config file
 *   at the given path; lines "index=password" give the password each key index accepts in
 *   SDF_GetPrivateKeyAccessRight, which throws SDR_PARDENY for a wrong password and
 *   SDR_KEYNOTEXIST for an index the file does not hold. Internal private-key use needs that
 *   access right. SDF_LoadLibrary answers OK only for a folder that exists.
 * - Per key index (0..63), made on first use and held in memory: an SM2 sign key pair, an SM2
 *   encryption key pair, an SM4 key-encryption key, a secret for the SM9 calls, and one RSA key
 *   pair (2048 bits unless the first call names the bits) used for both RSA sign and enc exports.
 * - Session keys live in a table; their handles come from a counter and are never reused.
 * - SM2, SM3, SM4 and RSA run through OpenSSL. Formats: SM2 public key X||Y (64 bytes), private
 *   key d (32 bytes), signature r||s (64 bytes), SM2 ciphertext and RSA keys as DER (their length
 *   is read from the DER header). RSA key operations are raw (no padding); session keys wrapped
 *   with RSA use PKCS#1 v1.5. SDF_Encrypt/Decrypt take SM4 ids (0x4xx, low byte the mode: ECB 1,
 *   CBC 2, CFB 4, OFB 8, CTR 0x20) without padding; SDF_CalculateMAC is SM4-CBC-MAC (0x410).
 * - Without OpenSSL support, the plainest consistent stand-ins: FPE is SM4-CTR per message under
 *   the key handle's key with a tweak SM3(iv||auxKey) and the message number, so lengths (not
 *   character formats) are kept. SM9 master public keys are SM3(index secret || key type); a key
 *   for an ID is SM4-ECB-wrapped under SM3(master public key || ID) (type 1 keys, 128-bit session
 *   keys; SDF_InternalKeyGenerateKey_SM9 uses the 4-byte big-endian key index as the ID). Key
 *   agreement: key = SM3(x of ECDH(temporary keys) || responder ID); the sponsor's agreement handle
 *   is a key handle holding its temporary private key (e.g. from SDF_ImportKey). Internal
 *   encrypt/decrypt of SDFInternalEncryptEx is SM4-CTR under SM3(index KEK || app id).
 *   XENGINE_* management calls keep a small table per index and return 1 on success; a refused
 *   call leaves it unchanged. x509_set_conf needs the index's password from the config file.
 *   x509_get_cert returns a DER certificate for CN=input, issued by the configured root name and
 *   signed with the configured index's SM2 sign key and the standard SM2 id.
 * - Errors: SDR_* codes are returned where the Java side returns an int, thrown as CryptoException
 *   where it returns a handle or an array. Not thread-safe.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>
#include <openssl/core_names.h>
#include <openssl/ec.h>
#include <openssl/evp.h>
#include <openssl/param_build.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define P(t, n) JNIEXPORT t JNICALL Java_com_pellenix_xcipher_XCipherLib_##n
#define A JNIEnv *e, jobject o
#define MAXB 8192
#define NIDX 64
#define NH 1024

enum { OK = 0, OPENDEVICE = 5, OPENSESSION = 6, PARDENY = 7, KEYNOTEXIST = 8, ALGNOTSUPPORT = 9,
       PKOPERR = 0xB, SKOPERR = 0xC, SIGNERR = 0xD, VERIFYERR = 0xE, SYMOPERR = 0xF, STEPERR = 0x10,
       FILENOEXIST = 0x12, KEYERR = 0x15, NOBUFFER = 0x1C, INARGERR = 0x1D, OUTARGERR = 0x1E,
       MG_OK = 1, MG_ARG = -0x1002, MG_NOCONN = -0x1007 };

static struct { int ready, haspw; unsigned char ssk[32], spk[64], esk[32], epk[64], kek[16], sm9[32];
                EVP_PKEY *rsa; char pw[64]; } ki[NIDX];
static struct { int open; unsigned long long rights; EVP_MD_CTX *md; } ses[NH];
static struct { int used, len; unsigned char k[32]; } key[NH];
static struct { int set, share, type, len, running, plen; unsigned char data[256], param[256];
                char pass[64], svr[64], domain[64]; } mg[NIDX];
static int mgopen[NH];
static long ndev, nses, nkey, nmg, serial;
static char x509root[256];
static int x509idx = -1;

#define CHK(s) if (!sok(s)) return OPENSESSION
#define IX(i) if (ix(i)) return KEYNOTEXIST
#define RIGHT(s, i) if (!(ses[s].rights >> (i) & 1)) return PARDENY
#define MIX(i) if ((i) < 0 || (i) >= NIDX) return MG_ARG

/* ---- JNI helpers ---- */
static void thr(JNIEnv *e, int code) {
    jclass c = (*e)->FindClass(e, "net/pellenix/javakgc/base/utils/exception/CryptoException");
    jmethodID m = c ? (*e)->GetMethodID(e, c, "<init>", "(I)V") : NULL;
    if (m) (*e)->Throw(e, (jthrowable)(*e)->NewObject(e, c, m, code));
}
/* Copies up to max bytes of a; returns the count, or -1 for a null array. */
static int in(JNIEnv *e, jbyteArray a, unsigned char *b, int max) {
    int n;
    if (!a || max < 0) return -1;
    n = (*e)->GetArrayLength(e, a);
    if (n > max) n = max;
    (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)b);
    return n;
}
/* True when a holds at least n bytes (n <= MAXB) and they were copied. */
static int inn(JNIEnv *e, jbyteArray a, unsigned char *b, int n) { return n >= 0 && n <= MAXB && in(e, a, b, n) == n; }
static int js(JNIEnv *e, jstring s, char *b, int max) {
    const char *c;
    if (!s) return -1;
    c = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(b, max, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
    return (int)strlen(b);
}
static int put(JNIEnv *e, jbyteArray a, const void *p, int n) {
    if (!a || (*e)->GetArrayLength(e, a) < n) return NOBUFFER;
    (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)p);
    return OK;
}
static int puti(JNIEnv *e, jintArray a, jint v) {
    if (!a || (*e)->GetArrayLength(e, a) < 1) return OUTARGERR;
    (*e)->SetIntArrayRegion(e, a, 0, 1, &v);
    return OK;
}
static int putl(JNIEnv *e, jlongArray a, jlong v) {
    if (!a || (*e)->GetArrayLength(e, a) < 1) return OUTARGERR;
    (*e)->SetLongArrayRegion(e, a, 0, 1, &v);
    return OK;
}

/* ---- state ---- */
static int sok(jlong s) { return s > 0 && s < NH && ses[s].open; }
static int newkey(JNIEnv *e, jlongArray h, const unsigned char *k, int n) {
    if (n < 1 || n > 32) return INARGERR;
    if (nkey + 1 >= NH) return NOBUFFER;
    nkey++;
    key[nkey].used = 1, key[nkey].len = n;
    memcpy(key[nkey].k, k, n);
    return putl(e, h, nkey);
}
static unsigned char *kget(jlong h) { return h > 0 && h < NH && key[h].used && key[h].len >= 16 ? key[h].k : NULL; }
/* A random session key of bits; returns its byte length, or -1. */
static int rndkey(int bits, unsigned char *k) {
    if (bits % 8 || bits < 8 || bits > 256) return -1;
    RAND_bytes(k, bits / 8);
    return bits / 8;
}

/* ---- SM3 / SM4 ---- */
static void sm3(unsigned char *out, const void *a, size_t an, const void *b, size_t bn) {
    EVP_MD_CTX *c = EVP_MD_CTX_new();
    EVP_DigestInit_ex(c, EVP_sm3(), NULL);
    EVP_DigestUpdate(c, a, an);
    EVP_DigestUpdate(c, b, bn);
    EVP_DigestFinal_ex(c, out, NULL);
    EVP_MD_CTX_free(c);
}
static const EVP_CIPHER *sm4c(int mode) {
    return mode == 1 ? EVP_sm4_ecb() : mode == 2 ? EVP_sm4_cbc() : mode == 4 ? EVP_sm4_cfb128()
         : mode == 8 ? EVP_sm4_ofb() : mode == 0x20 ? EVP_sm4_ctr() : NULL;
}
/* SM4 without padding; returns the output length or -1. */
static int sm4(int enc, int mode, const unsigned char *k, const unsigned char *iv, const unsigned char *in, int n, unsigned char *out) {
    EVP_CIPHER_CTX *x = EVP_CIPHER_CTX_new();
    int l1 = 0, l2 = 0, ok = sm4c(mode) && EVP_CipherInit_ex(x, sm4c(mode), NULL, k, iv, enc)
        && EVP_CIPHER_CTX_set_padding(x, 0) && EVP_CipherUpdate(x, out, &l1, in, n) && EVP_CipherFinal_ex(x, out + l1, &l2);
    EVP_CIPHER_CTX_free(x);
    return ok ? l1 + l2 : -1;
}

/* ---- SM2 / RSA ---- */
static EC_GROUP *grp(void) {
    static EC_GROUP *g;
    if (!g) g = EC_GROUP_new_by_curve_name(NID_sm2);
    return g;
}
/* d * P (P the generator when pub is NULL); writes X||Y to out. */
static int ecmul(const unsigned char *d, const unsigned char *pub, unsigned char *out) {
    BIGNUM *b = BN_bin2bn(d, 32, NULL);
    EC_POINT *p = EC_POINT_new(grp()), *q = EC_POINT_new(grp());
    unsigned char c[65] = {4};
    int ok = !BN_is_zero(b) && BN_cmp(b, EC_GROUP_get0_order(grp())) < 0;
    if (pub) memcpy(c + 1, pub, 64);
    ok = ok && (!pub || EC_POINT_oct2point(grp(), q, c, 65, NULL))
        && EC_POINT_mul(grp(), p, pub ? NULL : b, pub ? q : NULL, pub ? b : NULL, NULL)
        && EC_POINT_point2oct(grp(), p, POINT_CONVERSION_UNCOMPRESSED, c, 65, NULL) == 65;
    if (ok) memcpy(out, c + 1, 64);
    BN_free(b), EC_POINT_free(p), EC_POINT_free(q);
    return ok;
}
static void sm2gen(unsigned char *pub, unsigned char *d) {
    do RAND_bytes(d, 32); while (!ecmul(d, NULL, pub));
}
static EVP_PKEY *sm2key(const unsigned char *pub, const unsigned char *d) {
    unsigned char c[65] = {4};
    OSSL_PARAM_BLD *b = OSSL_PARAM_BLD_new();
    BIGNUM *bn = d ? BN_bin2bn(d, 32, NULL) : NULL;
    OSSL_PARAM *ps;
    EVP_PKEY_CTX *x = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
    EVP_PKEY *k = NULL;
    memcpy(c + 1, pub, 64);
    OSSL_PARAM_BLD_push_utf8_string(b, OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0);
    OSSL_PARAM_BLD_push_octet_string(b, OSSL_PKEY_PARAM_PUB_KEY, c, 65);
    if (bn) OSSL_PARAM_BLD_push_BN(b, OSSL_PKEY_PARAM_PRIV_KEY, bn);
    ps = OSSL_PARAM_BLD_to_param(b);
    if (EVP_PKEY_fromdata_init(x) <= 0 || EVP_PKEY_fromdata(x, &k, d ? EVP_PKEY_KEYPAIR : EVP_PKEY_PUBLIC_KEY, ps) <= 0) k = NULL;
    OSSL_PARAM_free(ps), OSSL_PARAM_BLD_free(b), BN_free(bn), EVP_PKEY_CTX_free(x);
    return k;
}
/* SM2 sign (d given) or verify with SM3 and the default ID; rs is r||s. */
static int sm2sv(const unsigned char *pub, const unsigned char *d, const unsigned char *m, int n, unsigned char *rs) {
    EVP_PKEY *k = sm2key(pub, d);
    EVP_MD_CTX *mc = EVP_MD_CTX_new();
    EVP_PKEY_CTX *pc = k ? EVP_PKEY_CTX_new(k, NULL) : NULL;
    unsigned char der[80], *q = der;
    const unsigned char *cq = der;
    size_t dl = sizeof der;
    ECDSA_SIG *s = NULL;
    BIGNUM *r, *t;
    int ok = pc && EVP_PKEY_CTX_set1_id(pc, "1234567812345678", 16) > 0;
    EVP_MD_CTX_set_pkey_ctx(mc, pc);
    if (ok && d) {
        ok = EVP_DigestSignInit(mc, NULL, EVP_sm3(), NULL, k) > 0 && EVP_DigestSign(mc, der, &dl, m, n) > 0
            && (s = d2i_ECDSA_SIG(NULL, &cq, (long)dl)) != NULL;
        if (ok) BN_bn2binpad(ECDSA_SIG_get0_r(s), rs, 32), BN_bn2binpad(ECDSA_SIG_get0_s(s), rs + 32, 32);
    } else if (ok) {
        s = ECDSA_SIG_new();
        r = BN_bin2bn(rs, 32, NULL), t = BN_bin2bn(rs + 32, 32, NULL);
        ECDSA_SIG_set0(s, r, t);
        dl = i2d_ECDSA_SIG(s, &q);
        ok = EVP_DigestVerifyInit(mc, NULL, EVP_sm3(), NULL, k) > 0 && EVP_DigestVerify(mc, der, dl, m, n) == 1;
    }
    ECDSA_SIG_free(s), EVP_MD_CTX_free(mc), EVP_PKEY_CTX_free(pc), EVP_PKEY_free(k);
    return ok;
}
/* Public-key encrypt or private-key decrypt; pad is an RSA padding or 0 for SM2. */
static int pkc(EVP_PKEY *k, int dec, int pad, const unsigned char *in, int n, unsigned char *out, int *ol) {
    EVP_PKEY_CTX *c = k ? EVP_PKEY_CTX_new(k, NULL) : NULL;
    size_t l = MAXB;
    int ok = c && (dec ? EVP_PKEY_decrypt_init(c) : EVP_PKEY_encrypt_init(c)) > 0
        && (!pad || EVP_PKEY_CTX_set_rsa_padding(c, pad) > 0)
        && (dec ? EVP_PKEY_decrypt(c, out, &l, in, n) : EVP_PKEY_encrypt(c, out, &l, in, n)) > 0;
    EVP_PKEY_CTX_free(c);
    *ol = (int)l;
    return ok;
}
static int derlen(const unsigned char *p, int n) {
    int l = n < 4 || p[0] != 0x30 ? -1 : p[1] < 0x80 ? 2 + p[1] : p[1] == 0x81 ? 3 + p[2] : p[1] == 0x82 ? 4 + (p[2] << 8 | p[3]) : -1;
    return l <= n ? l : -1;
}
static int sm2enc(const unsigned char *pub, const unsigned char *m, int n, unsigned char *c, int *cl) {
    EVP_PKEY *k = sm2key(pub, NULL);
    int ok = pkc(k, 0, 0, m, n, c, cl);
    EVP_PKEY_free(k);
    return ok ? OK : PKOPERR;
}
static int sm2dec(const unsigned char *pub, const unsigned char *d, const unsigned char *c, int cn, unsigned char *m, int *ml) {
    EVP_PKEY *k = sm2key(pub, d);
    int l = derlen(c, cn), ok = l > 0 && pkc(k, 1, 0, c, l, m, ml);
    EVP_PKEY_free(k);
    return ok ? OK : SKOPERR;
}
/* Reads a DER RSA public (priv 0) or private key from a. */
static EVP_PKEY *der(JNIEnv *e, jbyteArray a, int priv) {
    unsigned char b[MAXB];
    const unsigned char *q = b;
    int l = derlen(b, in(e, a, b, MAXB));
    return l < 0 ? NULL : priv ? d2i_AutoPrivateKey(NULL, &q, l) : d2i_PUBKEY(NULL, &q, l);
}
static int putder(JNIEnv *e, jbyteArray a, EVP_PKEY *k, int priv) {
    unsigned char *p = NULL;
    int n = priv ? i2d_PrivateKey(k, &p) : i2d_PUBKEY(k, &p), r = n > 0 ? put(e, a, p, n) : KEYERR;
    OPENSSL_free(p);
    return r;
}
static EVP_PKEY *rsaof(int i, int bits) {
    if (!ki[i].rsa) ki[i].rsa = EVP_RSA_gen(bits > 0 ? bits : 2048);
    return ki[i].rsa;
}
/* Reads n bytes of in, runs pkc, writes out and its length. */
static int pkop(JNIEnv *e, EVP_PKEY *k, int dec, int pad, jbyteArray in, int n, jbyteArray out, jintArray outl) {
    unsigned char b[MAXB], c[MAXB];
    int l, r;
    if (!inn(e, in, b, n)) return INARGERR;
    if (!pkc(k, dec, pad, b, n, c, &l)) return dec ? SKOPERR : PKOPERR;
    return (r = put(e, out, c, l)) ? r : puti(e, outl, l);
}
static int ix(int i) {
    if (i < 0 || i >= NIDX) return KEYNOTEXIST;
    if (!ki[i].ready) {
        sm2gen(ki[i].spk, ki[i].ssk), sm2gen(ki[i].epk, ki[i].esk);
        RAND_bytes(ki[i].kek, 16), RAND_bytes(ki[i].sm9, 32);
        ki[i].ready = 1;
    }
    return OK;
}

/* ---- devices, sessions, access rights, random ---- */
P(void, InitXCipher)(JNIEnv *e, jclass c) { }

P(jint, SDF_1LoadLibrary)(A, jstring path, jstring module) {
    char p[1024];
    struct stat st;
    if (js(e, path, p, sizeof p) < 0) return INARGERR;
    return stat(p, &st) == 0 && S_ISDIR(st.st_mode) ? OK : FILENOEXIST;
}

P(jlong, SDF_1OpenDeviceWithPath)(A, jstring path, jstring module) {
    char p[1024], l[256], pw[64];
    int i;
    FILE *f = js(e, path, p, sizeof p) < 0 ? NULL : fopen(p, "r");
    if (!f) { thr(e, FILENOEXIST); return 0; }
    while (fgets(l, sizeof l, f))
        if (sscanf(l, "%d=%63s", &i, pw) == 2 && i >= 0 && i < NIDX) strcpy(ki[i].pw, pw), ki[i].haspw = 1;
    fclose(f);
    return ++ndev;
}

P(jlong, SDFOpenSession)(A, jstring vendor, jlong dev) {
    if (dev <= 0 || dev > ndev) { thr(e, OPENDEVICE); return 0; }
    if (nses + 1 >= NH) { thr(e, OPENSESSION); return 0; }
    ses[++nses].open = 1;
    return nses;
}

P(jint, SDF_1GenerateRandom)(A, jstring v, jlong s, jint n, jbyteArray out) {
    unsigned char b[MAXB];
    CHK(s);
    if (n < 0 || n > MAXB) return INARGERR;
    RAND_bytes(b, n);
    return put(e, out, b, n);
}

P(jint, SDF_1GetPrivateKeyAccessRight)(A, jstring v, jlong s, jint i, jstring pwd, jint len) {
    char p[64];
    int n = js(e, pwd, p, sizeof p);
    CHK(s);
    if (ix(i) || !ki[i].haspw) { thr(e, KEYNOTEXIST); return KEYNOTEXIST; }
    if (n < 0 || n != len || strcmp(p, ki[i].pw)) { thr(e, PARDENY); return PARDENY; }
    ses[s].rights |= 1ULL << i;
    return OK;
}

P(jint, SDF_1ReleasePrivateKeyAccessRight)(A, jstring v, jlong s, jint i) {
    CHK(s);
    IX(i);
    ses[s].rights &= ~(1ULL << i);
    return OK;
}

/* ---- ECC ---- */
#define SM2ALG(a) if (((a) & 0xFFFF0000) != 0x20000) return ALGNOTSUPPORT

P(jint, SDF_1ExportSignPublicKey_1ECC)(A, jstring v, jlong s, jint i, jbyteArray out) { CHK(s); IX(i); return put(e, out, ki[i].spk, 64); }

P(jint, SDF_1ExportEncPublicKey_1ECC)(A, jstring v, jlong s, jint i, jbyteArray out) { CHK(s); IX(i); return put(e, out, ki[i].epk, 64); }

P(jint, SDF_1GenerateKeyPair_1ECC)(A, jlong s, jstring v, jint alg, jint bits, jbyteArray pub, jbyteArray priv) {
    unsigned char pk[64], d[32];
    CHK(s);
    SM2ALG(alg);
    if (bits != 256) return INARGERR;
    sm2gen(pk, d);
    return put(e, pub, pk, 64) ? NOBUFFER : put(e, priv, d, 32);
}

/* A new session key of bits, SM2-encrypted to pub into out, its handle into h. */
static int keyto(JNIEnv *e, const unsigned char *pub, int bits, jbyteArray out, jlongArray h) {
    unsigned char k[32], c[MAXB];
    int n = rndkey(bits, k), l, r;
    if (n < 0) return INARGERR;
    if ((r = sm2enc(pub, k, n, c, &l)) || (r = put(e, out, c, l))) return r;
    return newkey(e, h, k, n);
}

P(jint, SDF_1GenerateKeyWithIPK_1ECC)(A, jlong s, jstring v, jint i, jint bits, jbyteArray out, jlongArray h) {
    CHK(s);
    IX(i);
    return keyto(e, ki[i].epk, bits, out, h);
}

P(jint, SDF_1GenerateKeyWithEPK_1ECC)(A, jlong s, jstring v, jint bits, jint alg, jbyteArray pub, jbyteArray out, jlongArray h) {
    unsigned char pk[64];
    CHK(s);
    return inn(e, pub, pk, 64) ? keyto(e, pk, bits, out, h) : INARGERR;
}

P(jint, SDF_1ImportKeyWithISK_1ECC)(A, jlong s, jstring v, jint i, jbyteArray c, jlongArray h) {
    unsigned char b[MAXB], k[MAXB];
    int n, r;
    CHK(s);
    IX(i);
    RIGHT(s, i);
    return (r = sm2dec(ki[i].epk, ki[i].esk, b, in(e, c, b, MAXB), k, &n)) ? r : newkey(e, h, k, n);
}

/* Key agreement: key = SM3(x of d * peer || responder ID), n bytes. */
static int agree(JNIEnv *e, const unsigned char *d, const unsigned char *peer, jbyteArray id, int idl, int n, jlongArray h) {
    unsigned char x[64], b[MAXB], k[32];
    if (!inn(e, id, b, idl)) return INARGERR;
    if (!ecmul(d, peer, x)) return KEYERR;
    sm3(k, x, 32, b, idl);
    return newkey(e, h, k, n);
}

P(jint, SDF_1GenerateAgreementDataAndKeyWithECC)(A, jlong s, jstring v, jint i, jint bits, jbyteArray rid, jint ridl,
        jbyteArray sid, jint sidl, jbyteArray spub, jbyteArray stmp, jbyteArray rpub, jbyteArray rtmp, jlongArray h) {
    unsigned char st[64], tp[64], td[32];
    int r;
    CHK(s);
    IX(i);
    if (!inn(e, stmp, st, 64) || bits % 8 || bits < 8 || bits > 256) return INARGERR;
    sm2gen(tp, td);
    if ((r = put(e, rpub, ki[i].epk, 64)) || (r = put(e, rtmp, tp, 64))) return r;
    return agree(e, td, st, rid, ridl, bits / 8, h);
}

P(jint, SDF_1GenerateKeyWithECC)(A, jlong s, jstring v, jbyteArray rid, jint ridl, jbyteArray rpub, jbyteArray rtmp,
        jlongArray ha, jlongArray h) {
    unsigned char rt[64], *d;
    jlong a = 0;
    CHK(s);
    if (ha && (*e)->GetArrayLength(e, ha) > 0) (*e)->GetLongArrayRegion(e, ha, 0, 1, &a);
    if (!(d = kget(a)) || key[a].len != 32) return KEYNOTEXIST;
    return inn(e, rtmp, rt, 64) ? agree(e, d, rt, rid, ridl, 16, h) : INARGERR;
}

P(jint, SDF_1ExchangeDigitEnvelopeBaseOnECC)(A, jlong s, jstring v, jint i, jint alg, jbyteArray pub, jbyteArray cin, jbyteArray cout) {
    unsigned char pk[64], b[MAXB], m[MAXB];
    int n, r;
    CHK(s);
    IX(i);
    RIGHT(s, i);
    if (!inn(e, pub, pk, 64)) return INARGERR;
    if ((r = sm2dec(ki[i].epk, ki[i].esk, b, in(e, cin, b, MAXB), m, &n)) || (r = sm2enc(pk, m, n, b, &n))) return r;
    return put(e, cout, b, n);
}

P(jint, SDF_1ExternalSign_1ECC)(A, jlong s, jstring v, jint alg, jbyteArray data, jint n, jbyteArray priv, jbyteArray sig) {
    unsigned char m[MAXB], d[32], pk[64], rs[64];
    CHK(s);
    SM2ALG(alg);
    if (!inn(e, data, m, n) || !inn(e, priv, d, 32)) return INARGERR;
    if (!ecmul(d, NULL, pk)) return KEYERR;
    return sm2sv(pk, d, m, n, rs) ? put(e, sig, rs, 64) : SIGNERR;
}

P(jint, SDF_1ExternalVerify_1ECC)(A, jlong s, jstring v, jint alg, jbyteArray pub, jbyteArray data, jint n, jbyteArray sig) {
    unsigned char m[MAXB], pk[64], rs[64];
    CHK(s);
    SM2ALG(alg);
    if (!inn(e, data, m, n) || !inn(e, pub, pk, 64) || !inn(e, sig, rs, 64)) return INARGERR;
    return sm2sv(pk, NULL, m, n, rs) ? OK : VERIFYERR;
}

P(jint, SDF_1ExternalEncrypt_1ECC)(A, jlong s, jstring v, jint alg, jbyteArray pub, jbyteArray data, jint n, jbyteArray out) {
    unsigned char m[MAXB], pk[64], c[MAXB];
    int l, r;
    CHK(s);
    SM2ALG(alg);
    if (!inn(e, data, m, n) || !inn(e, pub, pk, 64)) return INARGERR;
    return (r = sm2enc(pk, m, n, c, &l)) ? r : put(e, out, c, l);
}

P(jint, SDF_1ExternalDecrypt_1ECC)(A, jlong s, jstring v, jint alg, jbyteArray priv, jbyteArray cin, jbyteArray out, jint max) {
    unsigned char d[32], pk[64], c[MAXB], m[MAXB];
    int l, r;
    CHK(s);
    SM2ALG(alg);
    if (!inn(e, priv, d, 32)) return INARGERR;
    if (!ecmul(d, NULL, pk)) return KEYERR;
    if ((r = sm2dec(pk, d, c, in(e, cin, c, MAXB), m, &l))) return r;
    return l > max ? NOBUFFER : put(e, out, m, l);
}

P(jint, SDF_1InternalSign_1ECC)(A, jlong s, jstring v, jint i, jbyteArray data, jint n, jbyteArray sig) {
    unsigned char m[MAXB], rs[64];
    CHK(s);
    IX(i);
    RIGHT(s, i);
    if (!inn(e, data, m, n)) return INARGERR;
    return sm2sv(ki[i].spk, ki[i].ssk, m, n, rs) ? put(e, sig, rs, 64) : SIGNERR;
}

P(jint, SDF_1InternalVerify_1ECC)(A, jlong s, jstring v, jint i, jbyteArray data, jint n, jbyteArray sig) {
    unsigned char m[MAXB], rs[64];
    CHK(s);
    IX(i);
    if (!inn(e, data, m, n) || !inn(e, sig, rs, 64)) return INARGERR;
    return sm2sv(ki[i].spk, NULL, m, n, rs) ? OK : VERIFYERR;
}

P(jint, SDF_1InternalEncrypt_1ECC)(A, jlong s, jstring v, jint i, jbyteArray data, jint n, jbyteArray out) {
    unsigned char m[MAXB], c[MAXB];
    int l, r;
    CHK(s);
    IX(i);
    if (!inn(e, data, m, n)) return INARGERR;
    return (r = sm2enc(ki[i].epk, m, n, c, &l)) ? r : put(e, out, c, l);
}

P(jint, SDF_1InternalDecrypt_1ECC)(A, jlong s, jstring v, jint i, jbyteArray cin, jbyteArray out, jintArray outl) {
    unsigned char c[MAXB], m[MAXB];
    int l, r;
    CHK(s);
    IX(i);
    RIGHT(s, i);
    if ((r = sm2dec(ki[i].epk, ki[i].esk, c, in(e, cin, c, MAXB), m, &l)) || (r = put(e, out, m, l))) return r;
    return puti(e, outl, l);
}

/* ---- RSA ---- */
static int rsaexport(JNIEnv *e, jlong s, int bits, int i, jbyteArray out) {
    EVP_PKEY *k;
    CHK(s);
    IX(i);
    k = rsaof(i, bits);
    return k && EVP_PKEY_get_bits(k) == bits ? putder(e, out, k, 0) : KEYERR;
}

P(jint, SDF_1ExportSignPublicKey_1RSA)(A, jlong s, jstring v, jint bits, jint i, jbyteArray out) { return rsaexport(e, s, bits, i, out); }

P(jint, SDF_1ExportEncPublicKey_1RSA)(A, jlong s, jstring v, jint bits, jint i, jbyteArray out) { return rsaexport(e, s, bits, i, out); }

P(jint, SDF_1GenerateKeyPair_1RSA)(A, jlong s, jstring v, jint bits, jbyteArray pub, jbyteArray priv) {
    EVP_PKEY *k;
    int r;
    CHK(s);
    if (bits < 1024 || bits > 4096 || !(k = EVP_RSA_gen(bits))) return INARGERR;
    r = putder(e, pub, k, 0);
    r = r ? r : putder(e, priv, k, 1);
    EVP_PKEY_free(k);
    return r;
}

/* A new session key of bits, RSA-encrypted (PKCS#1) under k into out, length into outl. */
static int rsakeyto(JNIEnv *e, EVP_PKEY *k, int bits, jbyteArray out, jintArray outl, jlongArray h) {
    unsigned char sk[32], c[MAXB];
    int n = rndkey(bits, sk), l, r;
    if (n < 0) return INARGERR;
    if (!pkc(k, 0, RSA_PKCS1_PADDING, sk, n, c, &l)) return PKOPERR;
    if ((r = put(e, out, c, l)) || (r = puti(e, outl, l))) return r;
    return newkey(e, h, sk, n);
}

P(jint, SDF_1GenerateKeyWithIPK_1RSA)(A, jlong s, jstring v, jint i, jint bits, jbyteArray out, jintArray outl, jlongArray h) {
    CHK(s);
    IX(i);
    return rsakeyto(e, rsaof(i, 0), bits, out, outl, h);
}

P(jint, SDF_1GenerateKeyWithEPK_1RSA)(A, jlong s, jstring v, jint bits, jbyteArray pub, jbyteArray out, jintArray outl, jlongArray h) {
    EVP_PKEY *k;
    int r;
    CHK(s);
    if (!(k = der(e, pub, 0))) return KEYERR;
    r = rsakeyto(e, k, bits, out, outl, h);
    EVP_PKEY_free(k);
    return r;
}

P(jint, SDF_1ImportKeyWithISK_1RSA)(A, jlong s, jstring v, jint i, jbyteArray c, jint n, jlongArray h) {
    unsigned char b[MAXB], k[MAXB];
    int l;
    CHK(s);
    IX(i);
    RIGHT(s, i);
    if (!inn(e, c, b, n)) return INARGERR;
    return pkc(rsaof(i, 0), 1, RSA_PKCS1_PADDING, b, n, k, &l) ? newkey(e, h, k, l) : SKOPERR;
}

P(jint, SDF_1ExchangeDigitEnvelopeBaseOnRSA)(A, jlong s, jstring v, jint i, jbyteArray pub, jbyteArray cin, jint n,
        jbyteArray out, jintArray outl) {
    unsigned char b[MAXB], m[MAXB];
    int l, r;
    EVP_PKEY *k;
    CHK(s);
    IX(i);
    RIGHT(s, i);
    if (!inn(e, cin, b, n)) return INARGERR;
    if (!pkc(rsaof(i, 0), 1, RSA_PKCS1_PADDING, b, n, m, &l)) return SKOPERR;
    if (!(k = der(e, pub, 0))) return KEYERR;
    r = pkc(k, 0, RSA_PKCS1_PADDING, m, l, b, &l) ? put(e, out, b, l) : PKOPERR;
    EVP_PKEY_free(k);
    return r ? r : puti(e, outl, l);
}

static int rsaraw(JNIEnv *e, EVP_PKEY *k, int dec, jbyteArray in, int n, jbyteArray out, jintArray outl) {
    return k ? pkop(e, k, dec, RSA_NO_PADDING, in, n, out, outl) : KEYERR;
}

P(jint, SDF_1ExternalPublicKeyOperation_1RSA)(A, jlong s, jstring v, jbyteArray pub, jbyteArray in, jint n, jbyteArray out, jintArray outl) {
    EVP_PKEY *k;
    int r;
    CHK(s);
    r = rsaraw(e, k = der(e, pub, 0), 0, in, n, out, outl);
    EVP_PKEY_free(k);
    return r;
}

P(jint, SDF_1ExternalPrivateKeyOperation_1RSA)(A, jlong s, jstring v, jbyteArray priv, jbyteArray in, jint n, jbyteArray out, jintArray outl) {
    EVP_PKEY *k;
    int r;
    CHK(s);
    r = rsaraw(e, k = der(e, priv, 1), 1, in, n, out, outl);
    EVP_PKEY_free(k);
    return r;
}

P(jint, SDF_1InternalPublicKeyOperation_1RSA)(A, jlong s, jstring v, jint i, jbyteArray in, jint n, jbyteArray out, jintArray outl) {
    CHK(s);
    IX(i);
    return rsaraw(e, rsaof(i, 0), 0, in, n, out, outl);
}

P(jint, SDF_1InternalPrivateKeyOperation_1RSA)(A, jlong s, jstring v, jint i, jbyteArray in, jint n, jbyteArray out, jintArray outl) {
    CHK(s);
    IX(i);
    RIGHT(s, i);
    return rsaraw(e, rsaof(i, 0), 1, in, n, out, outl);
}

/* ---- symmetric keys and operations ---- */
P(jint, SDF_1GenerateKeyWithKEK)(A, jlong s, jstring v, jint bits, jint alg, jint i, jbyteArray out, jintArray outl, jlongArray h) {
    unsigned char k[32], c[32];
    int n = rndkey(bits, k), r;
    CHK(s);
    IX(i);
    if (n < 0 || n % 16) return INARGERR;
    sm4(1, 1, ki[i].kek, NULL, k, n, c);
    if ((r = put(e, out, c, n)) || (r = puti(e, outl, n))) return r;
    return newkey(e, h, k, n);
}

P(jint, SDF_1ImportKeyWithKEK)(A, jlong s, jstring v, jint alg, jint i, jbyteArray c, jint n, jlongArray h) {
    unsigned char b[32], k[32];
    CHK(s);
    IX(i);
    if (n < 16 || n > 32 || n % 16 || !inn(e, c, b, n)) return INARGERR;
    sm4(0, 1, ki[i].kek, NULL, b, n, k);
    return newkey(e, h, k, n);
}

P(jint, SDF_1ImportKey)(A, jlong s, jstring v, jbyteArray kv, jint n, jlongArray h) {
    unsigned char k[32];
    CHK(s);
    return n > 32 || !inn(e, kv, k, n) ? INARGERR : newkey(e, h, k, n);
}

P(jint, SDF_1DestroyKey)(A, jlong s, jstring v, jlong h) {
    CHK(s);
    if (h <= 0 || h >= NH || !key[h].used) return KEYNOTEXIST;
    memset(&key[h], 0, sizeof key[h]);
    return OK;
}

static int symop(JNIEnv *e, int enc, jlong s, jlong h, int alg, jbyteArray iv, jbyteArray data, int n, jbyteArray out, jintArray outl) {
    unsigned char *k = kget(h), ivb[16] = {0}, m[MAXB], c[MAXB];
    int l, r;
    CHK(s);
    if (!k) return KEYNOTEXIST;
    if (alg >> 8 != 4 || !sm4c(alg & 0xFF)) return ALGNOTSUPPORT;
    if (!inn(e, data, m, n)) return INARGERR;
    in(e, iv, ivb, 16);
    if ((l = sm4(enc, alg & 0xFF, k, ivb, m, n, c)) < 0) return SYMOPERR;
    return (r = put(e, out, c, l)) ? r : puti(e, outl, l);
}

P(jint, SDF_1Encrypt)(A, jlong s, jstring v, jlong h, jint alg, jbyteArray iv, jbyteArray d, jint n, jbyteArray out, jintArray outl) {
    return symop(e, 1, s, h, alg, iv, d, n, out, outl);
}

P(jint, SDF_1Decrypt)(A, jlong s, jstring v, jlong h, jint alg, jbyteArray iv, jbyteArray d, jint n, jbyteArray out, jintArray outl) {
    return symop(e, 0, s, h, alg, iv, d, n, out, outl);
}

P(jint, SDF_1CalculateMAC)(A, jlong s, jstring v, jlong h, jint alg, jbyteArray iv, jbyteArray d, jint n, jbyteArray mac, jintArray macl) {
    unsigned char *k = kget(h), ivb[16] = {0}, m[MAXB], c[MAXB];
    int r;
    CHK(s);
    if (!k) return KEYNOTEXIST;
    if (alg != 0x410) return ALGNOTSUPPORT;
    if (n < 16 || !inn(e, d, m, n)) return INARGERR;
    in(e, iv, ivb, 16);
    if (sm4(1, 2, k, ivb, m, n, c) != n) return SYMOPERR;
    return (r = put(e, mac, c + n - 16, 16)) ? r : puti(e, macl, 16);
}

/* ---- hash ---- */
P(jint, SDF_1HashInit)(A, jlong s, jstring v, jint alg, jbyteArray pub, jbyteArray id, jint idl) {
    const EVP_MD *md = alg == 1 ? EVP_sm3() : alg == 2 ? EVP_sha1() : alg == 4 ? EVP_sha256() : NULL;
    unsigned char pk[64], b[MAXB], z[2 + 6 * 32], g[65];
    BIGNUM *p = BN_new(), *a = BN_new(), *bb = BN_new();
    CHK(s);
    if (!md) return ALGNOTSUPPORT;
    EVP_MD_CTX_free(ses[s].md);
    ses[s].md = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ses[s].md, md, NULL);
    if (alg == 1 && pub && idl > 0 && inn(e, pub, pk, 64) && inn(e, id, b, idl)) {
        /* Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) goes first, as for SM2 signing. */
        z[0] = (idl * 8) >> 8, z[1] = idl * 8;
        EC_GROUP_get_curve(grp(), p, a, bb, NULL);
        EC_POINT_point2oct(grp(), EC_GROUP_get0_generator(grp()), POINT_CONVERSION_UNCOMPRESSED, g, 65, NULL);
        BN_bn2binpad(a, z + 2, 32), BN_bn2binpad(bb, z + 34, 32);
        memcpy(z + 66, g + 1, 64), memcpy(z + 130, pk, 64);
        {
            EVP_MD_CTX *c = EVP_MD_CTX_new();
            unsigned char zz[32];
            EVP_DigestInit_ex(c, EVP_sm3(), NULL);
            EVP_DigestUpdate(c, z, 2), EVP_DigestUpdate(c, b, idl), EVP_DigestUpdate(c, z + 2, 192);
            EVP_DigestFinal_ex(c, zz, NULL);
            EVP_MD_CTX_free(c);
            EVP_DigestUpdate(ses[s].md, zz, 32);
        }
    }
    BN_free(p), BN_free(a), BN_free(bb);
    return OK;
}

P(jint, SDF_1HashUpdate)(A, jlong s, jstring v, jbyteArray d, jint n) {
    unsigned char m[MAXB];
    CHK(s);
    if (!ses[s].md) return STEPERR;
    if (!inn(e, d, m, n)) return INARGERR;
    EVP_DigestUpdate(ses[s].md, m, n);
    return OK;
}

P(jint, SDF_1HashFinal)(A, jlong s, jstring v, jbyteArray out, jintArray outl) {
    unsigned char h[64];
    unsigned int l;
    int r;
    CHK(s);
    if (!ses[s].md) return STEPERR;
    EVP_DigestFinal_ex(ses[s].md, h, &l);
    EVP_MD_CTX_free(ses[s].md);
    ses[s].md = NULL;
    return (r = put(e, out, h, l)) ? r : puti(e, outl, l);
}

/* ---- FPE ---- */
static void tweak(JNIEnv *e, jbyteArray iv, int ivl, jbyteArray aux, int auxl, unsigned char *t) {
    unsigned char a[256], b[256], h[32];
    int n1 = in(e, iv, a, ivl < 0 ? 0 : ivl > 256 ? 256 : ivl), n2 = in(e, aux, b, auxl < 0 ? 0 : auxl > 256 ? 256 : auxl);
    sm3(h, a, n1 < 0 ? 0 : n1, b, n2 < 0 ? 0 : n2);
    memcpy(t, h, 16);
}
/* Each message SM4-CTR under k1 (tweak t1, message number in byte 0), then under k2 if given. */
static int fpe(JNIEnv *e, const unsigned char *k1, const unsigned char *k2, int num, jintArray lens, jobjectArray set,
        const unsigned char *t1, const unsigned char *t2, jbyteArray out, jintArray outl) {
    unsigned char m[MAXB], o[MAXB], t[16];
    jint l[64];
    int i, off = 0;
    if (num < 1 || num > 64 || !lens || !set || (*e)->GetArrayLength(e, lens) < num || (*e)->GetArrayLength(e, set) < num) return INARGERR;
    (*e)->GetIntArrayRegion(e, lens, 0, num, l);
    for (i = 0; i < num; i++) {
        jbyteArray a = (jbyteArray)(*e)->GetObjectArrayElement(e, set, i);
        if (l[i] < 0 || off + l[i] > MAXB || !inn(e, a, m, l[i])) return INARGERR;
        memcpy(t, t1, 16), t[0] ^= i;
        sm4(1, 0x20, k1, t, m, l[i], o + off);
        if (k2) memcpy(t, t2, 16), t[0] ^= i, sm4(1, 0x20, k2, t, o + off, l[i], o + off);
        off += l[i];
        (*e)->DeleteLocalRef(e, a);
    }
    return put(e, out, o, off) ? NOBUFFER : puti(e, outl, off);
}

static int fpe1(JNIEnv *e, jlong s, jint h, jint num, jintArray lens, jobjectArray set, jbyteArray iv, jint ivl,
        jbyteArray aux, jint auxl, jbyteArray out, jintArray outl) {
    unsigned char t[16], *k = kget(h);
    CHK(s);
    if (!k) return KEYNOTEXIST;
    tweak(e, iv, ivl, aux, auxl, t);
    return fpe(e, k, NULL, num, lens, set, t, NULL, out, outl);
}

P(jint, SDF_1Encrypt_1Ex3)(A, jlong s, jstring v, jint h, jint alg, jint num, jint listLen, jintArray fmt, jintArray lens,
        jobjectArray set, jbyteArray iv, jint ivl, jbyteArray aux, jint auxl, jbyteArray out, jintArray outl) {
    return fpe1(e, s, h, num, lens, set, iv, ivl, aux, auxl, out, outl);
}

P(jint, SDF_1Decrypt_1Ex3)(A, jlong s, jstring v, jint h, jint alg, jint num, jint listLen, jintArray fmt, jintArray lens,
        jobjectArray set, jbyteArray iv, jint ivl, jbyteArray aux, jint auxl, jbyteArray out, jintArray outl) {
    return fpe1(e, s, h, num, lens, set, iv, ivl, aux, auxl, out, outl);
}

P(jint, SDF_1ExchangeFpe)(A, jlong s, jstring v, jint h, jint h2, jint alg, jint num, jint listLen, jintArray fmt, jintArray lens,
        jobjectArray set, jbyteArray iv, jint ivl, jbyteArray aux, jint auxl, jbyteArray iv2, jint iv2l, jbyteArray aux2,
        jint aux2l, jbyteArray out, jintArray outl) {
    unsigned char t1[16], t2[16], *k1 = kget(h), *k2 = kget(h2);
    CHK(s);
    if (!k1 || !k2) return KEYNOTEXIST;
    tweak(e, iv, ivl, aux, auxl, t1), tweak(e, iv2, iv2l, aux2, aux2l, t2);
    return fpe(e, k1, k2, num, lens, set, t1, t2, out, outl);
}

/* ---- SM9 ---- */
static void sm9mpk(int i, int type, unsigned char *mpk) {
    unsigned char t[4] = {type >> 24, type >> 16, type >> 8, type};
    sm3(mpk, ki[i].sm9, 32, t, 4);
}
/* A new 128-bit key wrapped for (mpk, id) into out, its handle into h. */
static int sm9wrap(JNIEnv *e, const unsigned char *mpk, const unsigned char *id, int idl, int bits, jbyteArray out, jlongArray h) {
    unsigned char w[32], k[16], c[16];
    int r;
    if (bits != 128) return INARGERR;
    sm3(w, mpk, 32, id, idl);
    RAND_bytes(k, 16);
    sm4(1, 1, w, NULL, k, 16, c);
    return (r = put(e, out, c, 16)) ? r : newkey(e, h, k, 16);
}

P(jint, SDF_1ExportKey_1SM9)(A, jlong s, jstring v, jint i, jint type, jbyteArray out, jintArray outl) {
    unsigned char mpk[32];
    int r;
    CHK(s);
    IX(i);
    sm9mpk(i, type, mpk);
    return (r = put(e, out, mpk, 32)) ? r : puti(e, outl, 32);
}

P(jint, SDF_1ExternalMastKeyGenerateKey_1SM9)(A, jlong s, jstring v, jint alg, jint bits, jbyteArray iv, jbyteArray mpk,
        jbyteArray id, jint idl, jbyteArray out, jlongArray h) {
    unsigned char m[32], b[MAXB];
    CHK(s);
    if (!inn(e, mpk, m, 32) || !inn(e, id, b, idl)) return INARGERR;
    return sm9wrap(e, m, b, idl, bits, out, h);
}

P(jint, SDF_1ImportKeyWithID_1SM9)(A, jlong s, jstring v, jint alg, jint i, jbyteArray id, jint idl, jbyteArray c, jlongArray h) {
    unsigned char mpk[32], w[32], b[MAXB], cb[16], k[16];
    CHK(s);
    IX(i);
    RIGHT(s, i);
    if (!inn(e, id, b, idl) || !inn(e, c, cb, 16)) return INARGERR;
    sm9mpk(i, 1, mpk);
    sm3(w, mpk, 32, b, idl);
    sm4(0, 1, w, NULL, cb, 16, k);
    return newkey(e, h, k, 16);
}

P(jint, SDF_1InternalKeyGenerateKey_1SM9)(A, jlong s, jstring v, jint alg, jint bits, jbyteArray iv, jint mi, jint i,
        jbyteArray out, jlongArray h) {
    unsigned char mpk[32], id[4] = {i >> 24, i >> 16, i >> 8, i};
    CHK(s);
    IX(mi);
    sm9mpk(mi, 1, mpk);
    return sm9wrap(e, mpk, id, 4, bits, out, h);
}

/* ---- internal encrypt/decrypt (SM4-CTR under SM3(index KEK || app id)) ---- */
static jbyteArray inner(JNIEnv *e, jlong s, int i, jstring app, jbyteArray data, int n) {
    unsigned char m[MAXB], c[MAXB], k[32], iv[16] = {0};
    char a[256];
    jbyteArray r;
    int al = js(e, app, a, sizeof a);
    if (!sok(s) || ix(i) || !inn(e, data, m, n)) { thr(e, !sok(s) ? OPENSESSION : ix(i) ? KEYNOTEXIST : INARGERR); return NULL; }
    sm3(k, ki[i].kek, 16, a, al < 0 ? 0 : al);
    sm4(1, 0x20, k, iv, m, n, c);
    r = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, r, 0, n, (jbyte *)c);
    return r;
}

P(jbyteArray, SDFInternalEncryptEx)(A, jlong s, jint i, jstring app, jint alg, jint kt, jbyteArray d, jint n) { return inner(e, s, i, app, d, n); }

P(jbyteArray, SDFInternalDecryptEx)(A, jlong s, jint i, jstring app, jint alg, jint kt, jbyteArray d, jint n) { return inner(e, s, i, app, d, n); }

/* ---- management ---- */
static int peq(JNIEnv *e, const char *stored, jstring p, int len) {
    char b[64];
    return js(e, p, b, sizeof b) == len && !strcmp(b, stored);
}

P(jint, XENGINESetSecurityEnv)(A, jstring ip, jint port, jint alg, jstring user, jstring dev, jstring prv, jint prvl, jstring pub, jint publ) {
    return ip && prv && pub ? MG_OK : MG_ARG;
}

P(jint, XENGINE_1GenerateKey_1Encap)(A, jstring ip, jint port, jint i, jstring id, jint kga, jint ctype, jint psize, jint rsize,
        jint share, jint threshold, jstring pw) {
    MIX(i);
    if (js(e, pw, mg[i].pass, sizeof mg[i].pass) < 0) return MG_ARG;
    RAND_bytes(mg[i].data, 32);
    mg[i].set = 1, mg[i].len = 32, mg[i].type = ctype, mg[i].share = share;
    return MG_OK;
}

P(jint, XENGINE_1MgmtConnect)(A, jstring ip, jint port, jlongArray h) {
    if (!ip || nmg + 1 >= NH) return MG_ARG;
    mgopen[++nmg] = 1;
    return putl(e, h, nmg) ? MG_ARG : MG_OK;
}

P(jint, XENGINE_1MgmtDisconnect)(A, jlong h) {
    if (h <= 0 || h >= NH || !mgopen[h]) return MG_NOCONN;
    mgopen[h] = 0;
    return MG_OK;
}

/* Stores pw in dst only when it is len characters long. */
static int setpw(JNIEnv *e, char *dst, jstring pw, int len) {
    char b[64];
    if (js(e, pw, b, sizeof b) != len) return MG_ARG;
    strcpy(dst, b);
    return MG_OK;
}

P(jint, XENGINE_1SetCredential_1Encap)(A, jstring ip, jint port, jint i, jint op, jstring pw, jint len) {
    MIX(i);
    return setpw(e, mg[i].pass, pw, len);
}

P(jint, XENGINE_1SetSvrPassword_1Encap)(A, jstring ip, jint port, jint i, jint op, jstring pw, jint len) {
    MIX(i);
    return setpw(e, mg[i].svr, pw, len);
}

static int service(JNIEnv *e, int i, jstring pw, int len, int run) {
    MIX(i);
    if (!peq(e, mg[i].svr, pw, len)) return MG_ARG;
    mg[i].running = run;
    return MG_OK;
}

P(jint, XENGINE_1StartService_1Encap)(A, jstring ip, jint port, jint i, jstring pw, jint len) { return service(e, i, pw, len, 1); }

P(jint, XENGINE_1StopService_1Encap)(A, jstring ip, jint port, jint i, jstring pw, jint len) { return service(e, i, pw, len, 0); }

P(jint, XENGINE_1SetupIBCSystem_1Encap_1Ex)(A, jstring domain, jint serial, jint kga, jint schema, jint ctype, jint psize,
        jint rsize, jint share, jint threshold, jint setSize, jstring ip, jint port, jint i, jstring pw) {
    MIX(i);
    if (js(e, domain, mg[i].domain, sizeof mg[i].domain) < 0 || js(e, pw, mg[i].pass, sizeof mg[i].pass) < 0) return MG_ARG;
    return MG_OK;
}

P(jint, XENGINE_1SetPrvKey_1Encap)(A, jstring ip, jint port, jint i, jint share, jint mode, jstring pk, jint pkl, jint type,
        jbyteArray data, jint n, jstring pw, jint pwl) {
    unsigned char d[256];
    MIX(i);
    if (n < 0 || n > 256 || !inn(e, data, d, n) || setpw(e, mg[i].pass, pw, pwl) != MG_OK) return MG_ARG;
    memcpy(mg[i].data, d, n);
    mg[i].set = 1, mg[i].len = n, mg[i].type = type, mg[i].share = share;
    return MG_OK;
}

P(jint, XENGINE_1SetParameter_1Encap)(A, jstring ip, jint port, jint i, jint type, jbyteArray data, jint n) {
    MIX(i);
    if (n < 0 || n > 256 || !inn(e, data, mg[i].param, n)) return MG_ARG;
    mg[i].plen = n;
    return MG_OK;
}

P(jint, XENGINE_1DelKeySet_1Encap)(A, jstring ip, jint port, jint i) {
    MIX(i);
    mg[i].set = 0, mg[i].len = 0;
    return MG_OK;
}

static int readkey(JNIEnv *e, int i, jintArray share, jintArray type, jstring pw, int pwl, jbyteArray data, jintArray len) {
    MIX(i);
    if (!mg[i].set || !peq(e, mg[i].pass, pw, pwl)) return MG_ARG;
    if (puti(e, share, mg[i].share) || puti(e, type, mg[i].type) || put(e, data, mg[i].data, mg[i].len)) return MG_ARG;
    return puti(e, len, mg[i].len) ? MG_ARG : MG_OK;
}

P(jint, XENGINE_1ReadPrvKey_1Encap)(A, jstring ip, jint port, jint i, jintArray share, jintArray type, jstring pw, jint pwl,
        jint mode, jbyteArray pk, jint pkl, jbyteArray data, jintArray len) {
    return readkey(e, i, share, type, pw, pwl, data, len);
}

P(jint, XENGINE_1MgmtReadPrvKey)(JNIEnv *e, jclass c, jlong h, jint i, jintArray share, jintArray type, jstring pw, jint pwl,
        jint mode, jbyteArray pk, jint pkl, jbyteArray data, jintArray len) {
    if (h <= 0 || h >= NH || !mgopen[h]) return MG_NOCONN;
    return readkey(e, i, share, type, pw, pwl, data, len);
}

P(jint, XENGINE_1MgmtQueryStatus)(A, jlong h, jint i, jint item, jbyteArray data, jintArray len) {
    const char *st;
    if (h <= 0 || h >= NH || !mgopen[h]) return MG_NOCONN;
    MIX(i);
    st = mg[i].running ? "running" : "stopped";
    return put(e, data, st, (int)strlen(st)) || puti(e, len, (int)strlen(st)) ? MG_ARG : MG_OK;
}

P(jbyteArray, XENGINE_1MgmtTime)(A, jlong h, jint i, jint op) {
    char b[32];
    time_t t = time(NULL);
    jbyteArray r;
    if (h <= 0 || h >= NH || !mgopen[h]) { thr(e, MG_NOCONN); return NULL; }
    strftime(b, sizeof b, "%Y-%m-%d %H:%M:%S", gmtime(&t));
    r = (*e)->NewByteArray(e, (jsize)strlen(b));
    (*e)->SetByteArrayRegion(e, r, 0, (jsize)strlen(b), (jbyte *)b);
    return r;
}

/* ---- x509 ---- */
P(jint, x509_1set_1conf)(A, jstring root, jstring ip, jint port, jstring pwd, jint i, jstring cnf) {
    if (ix(i)) return INARGERR;
    if (!ki[i].haspw || !peq(e, ki[i].pw, pwd, (int)strlen(ki[i].pw))) return PARDENY;
    if (js(e, root, x509root, sizeof x509root) < 0) return INARGERR;
    x509idx = i;
    return OK;
}

P(jint, x509_1get_1cert)(A, jstring input, jbyteArray out) {
    char cn[256];
    unsigned char *p = NULL;
    X509 *x;
    EVP_PKEY *k;
    EVP_MD_CTX *mc;
    EVP_PKEY_CTX *pc;
    int n, r;
    if (x509idx < 0) return STEPERR;
    if (js(e, input, cn, sizeof cn) <= 0) return INARGERR;
    x = X509_new();
    k = sm2key(ki[x509idx].spk, ki[x509idx].ssk);
    X509_set_version(x, 2);
    ASN1_INTEGER_set(X509_get_serialNumber(x), ++serial);
    X509_gmtime_adj(X509_getm_notBefore(x), 0);
    X509_gmtime_adj(X509_getm_notAfter(x), 365L * 86400);
    X509_NAME_add_entry_by_txt(X509_get_subject_name(x), "CN", MBSTRING_UTF8, (unsigned char *)cn, -1, -1, 0);
    X509_NAME_add_entry_by_txt(X509_get_issuer_name(x), "CN", MBSTRING_UTF8, (unsigned char *)x509root, -1, -1, 0);
    X509_set_pubkey(x, k);
    /* Signed with the standard SM2 id, as sm2sv signs. */
    mc = EVP_MD_CTX_new(), pc = k ? EVP_PKEY_CTX_new(k, NULL) : NULL;
    EVP_MD_CTX_set_pkey_ctx(mc, pc);
    n = pc && EVP_PKEY_CTX_set1_id(pc, "1234567812345678", 16) > 0 && EVP_DigestSignInit(mc, NULL, EVP_sm3(), NULL, k) > 0
        && X509_sign_ctx(x, mc) > 0 ? i2d_X509(x, &p) : -1;
    r = n > 0 ? put(e, out, p, n) : SIGNERR;
    OPENSSL_free(p), X509_free(x), EVP_MD_CTX_free(mc), EVP_PKEY_CTX_free(pc), EVP_PKEY_free(k);
    return r;
}
