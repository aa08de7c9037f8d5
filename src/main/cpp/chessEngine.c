#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MATE 30000
#define FN(name) Java_dorvebex_games_turnBasedGames_chess_ChessEngine_##name

// board index y*8+x, x=0 is the h-file; pieces 0..5 white, 6..11 black: P R N B Q K
typedef struct { signed char b[64]; int side, castle, ep, k[2]; } Pos;

static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static Pos cur, start;
static jobject eng;
static char *book;
static int generation, served = -1, level, comp = -1, req, done = 1, busy, quit, paused, lmax;
static int bMove, bScore, bDepth, killer[128];
static volatile int stopf;
static const int val[6] = {100, 500, 320, 330, 900, 0};
// 0-3 orthogonal, 4-7 diagonal, 8-15 knight
static const signed char dir[16][2] = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1},
  {1, 2}, {2, 1}, {-1, 2}, {-2, 1}, {1, -2}, {2, -1}, {-1, -2}, {-2, -1}};

static int to(int s, int dx, int dy) {
  int x = (s & 7) + dx, y = (s >> 3) + dy;
  return x < 0 || x > 7 || y < 0 || y > 7 ? -1 : y * 8 + x;
}

static int attacked(const Pos *p, int s, int c) {
  int i, n, t, q, k = c * 6;
  for (i = -1; i <= 1; i += 2)
    if ((t = to(s, i, c ? 1 : -1)) >= 0 && p->b[t] == k) return 1;
  for (i = 0; i < 8; i++) {
    if ((t = to(s, dir[i + 8][0], dir[i + 8][1])) >= 0 && p->b[t] == k + 2) return 1;
    for (n = 1; (t = to(s, dir[i][0] * n, dir[i][1] * n)) >= 0; n++) {
      if ((q = p->b[t]) < 0) continue;
      if (q == k + 4 || q == k + (i < 4 ? 1 : 3) || (n == 1 && q == k + 5)) return 1;
      break;
    }
  }
  return 0;
}

static int inCheck(const Pos *p) {
  int k = p->k[p->side];
  return k >= 0 && attacked(p, k, p->side ^ 1);
}

static int addPawn(int *m, int n, int f, int t) {
  int pr;
  if (t < 8 || t > 55)
    for (pr = 4; pr; pr--) m[n++] = f | t << 6 | pr << 12;
  else m[n++] = f | t << 6;
  return n;
}

// pseudo-legal moves; caps: captures and promotions only
static int gen(const Pos *p, int *m, int caps) {
  int n = 0, s, i, j, t, q, ty, c = p->side, k = c * 6, d = c ? -1 : 1, o = c ^ 1;
  for (s = 0; s < 64; s++) {
    if (p->b[s] < k || p->b[s] >= k + 6) continue;
    if (!(ty = p->b[s] - k)) {
      if ((t = to(s, 0, d)) >= 0 && p->b[t] < 0) {
        if (!caps || t < 8 || t > 55) n = addPawn(m, n, s, t);
        if (!caps && s >> 3 == (c ? 6 : 1) && p->b[t + 8 * d] < 0) m[n++] = s | (t + 8 * d) << 6;
      }
      for (i = -1; i <= 1; i += 2)
        if ((t = to(s, i, d)) >= 0 && ((t == p->ep && t >> 3 == (c ? 2 : 5)) || (p->b[t] >= 0 && p->b[t] / 6 != c)))
          n = addPawn(m, n, s, t);
      continue;
    }
    for (i = ty == 2 ? 8 : ty == 3 ? 4 : 0; i < (ty == 1 ? 4 : ty == 2 ? 16 : 8); i++)
      for (j = 1; (t = to(s, dir[i][0] * j, dir[i][1] * j)) >= 0; j++) {
        if ((q = p->b[t]) >= 0 && q / 6 == c) break;
        if (q >= 0 || !caps) m[n++] = s | t << 6;
        if (q >= 0 || ty == 2 || ty == 5) break;
      }
  }
  if (!caps && (s = c * 56 + 3) == p->k[c] && !attacked(p, s, o)) {
    if (p->castle & (c ? 4 : 1) && p->b[s - 3] == k + 1 && p->b[s - 1] < 0 && p->b[s - 2] < 0
        && !attacked(p, s - 1, o) && !attacked(p, s - 2, o)) m[n++] = s | (s - 2) << 6;
    if (p->castle & (c ? 8 : 2) && p->b[s + 4] == k + 1 && p->b[s + 1] < 0 && p->b[s + 2] < 0 && p->b[s + 3] < 0
        && !attacked(p, s + 1, o) && !attacked(p, s + 2, o)) m[n++] = s | (s + 2) << 6;
  }
  return n;
}

static int castleMask(int s) {
  return s == 3 ? 3 : s == 0 ? 1 : s == 7 ? 2 : s == 59 ? 12 : s == 56 ? 4 : s == 63 ? 8 : 0;
}

// plays m on p; returns 0 if the mover's king is left in check
static int make(Pos *p, int m) {
  int f = m & 63, t = m >> 6 & 63, pc = p->b[f], c = p->side, r;
  p->ep = -1;
  if (pc % 6 == 0) {
    if ((f ^ t) & 7 && p->b[t] < 0) p->b[(f & 56) | (t & 7)] = -1;
    if (abs(t - f) == 16) p->ep = (f + t) / 2;
    if (m >> 12) pc = c * 6 + (m >> 12);
  } else if (pc % 6 == 5) {
    p->k[c] = t;
    if (abs(t - f) == 2) {
      r = t < f ? f - 3 : f + 4;
      p->b[(f + t) / 2] = p->b[r];
      p->b[r] = -1;
    }
  }
  p->b[t] = pc;
  p->b[f] = -1;
  p->castle &= ~(castleMask(f) | castleMask(t));
  p->side ^= 1;
  return p->k[c] < 0 || !attacked(p, p->k[c], c ^ 1);
}

static int legal(const Pos *p, int *m) {
  int t[256], n = gen(p, t, 0), i, r = 0;
  for (i = 0; i < n; i++) {
    Pos q = *p;
    if (make(&q, t[i])) m[r++] = t[i];
  }
  return r;
}

// from the side to move's point of view
static int eval(const Pos *p) {
  int s, pc, ty, c, x, y, e, r, mat = 0, sc[2] = {0, 0}, km[2] = {0, 0}, ke[2] = {0, 0};
  for (s = 0; s < 64; s++) {
    if ((pc = p->b[s]) < 0) continue;
    ty = pc % 6, c = pc / 6, x = s & 7, y = s >> 3;
    e = (x < 4 ? x : 7 - x) + (y < 4 ? y : 7 - y);  // 0 corner .. 6 centre
    if (c) y = 7 - y;
    if (ty && ty < 5) mat += val[ty];
    sc[c] += val[ty] + (ty == 0 ? y * y + (x == 3 || x == 4 ? y * 4 : 0) : ty == 1 ? (y == 6) * 20
      : ty == 2 ? e * 8 - 24 : ty == 3 ? e * 4 : ty == 4 ? e * 2 : 0);
    if (ty == 5) km[c] = -e * 10 - (y ? 20 : 0), ke[c] = e * 10;
  }
  r = sc[0] - sc[1] + (mat > 2600 ? km[0] - km[1] : ke[0] - ke[1]);
  return p->side ? -r : r;
}

static void order(const Pos *p, int *m, int n, int kil) {
  int k[256], i, j, v, t;
  for (i = 0; i < n; i++) {
    t = p->b[m[i] >> 6 & 63];
    k[i] = t >= 0 ? 10000 + val[t % 6] - p->b[m[i] & 63] % 6 : m[i] == kil ? 5000 : (m[i] >> 12) * 2000;
  }
  for (i = 1; i < n; i++)
    for (j = i; j > 0 && k[j] > k[j - 1]; j--) {
      v = k[j], k[j] = k[j - 1], k[j - 1] = v;
      v = m[j], m[j] = m[j - 1], m[j - 1] = v;
    }
}

static int qs(const Pos *p, int a, int b) {
  int m[256], n, i, sc = eval(p);
  if (sc >= b) return sc;
  if (sc > a) a = sc;
  n = gen(p, m, 1);
  order(p, m, n, 0);
  for (i = 0; i < n; i++) {
    Pos q = *p;
    if (!make(&q, m[i])) continue;
    sc = -qs(&q, -b, -a);
    if (sc >= b) return sc;
    if (sc > a) a = sc;
  }
  return a;
}

static int search(const Pos *p, int d, int a, int b, int ply) {
  int m[256], n, i, sc, best = -MATE, cnt = 0, chk;
  if (stopf) return 0;
  chk = inCheck(p);
  if (d <= 0 && (!chk || ply > 100)) return qs(p, a, b);
  if (d <= 0) d = 1;  // check extension
  n = gen(p, m, 0);
  order(p, m, n, killer[ply]);
  for (i = 0; i < n; i++) {
    Pos q = *p;
    if (!make(&q, m[i])) continue;
    cnt++;
    sc = -search(&q, d - 1, -b, -a, ply + 1);
    if (stopf) return 0;
    if (sc <= best) continue;
    best = sc;
    if (sc > a) a = sc;
    if (a >= b) {
      if (p->b[m[i] >> 6 & 63] < 0) killer[ply] = m[i];
      break;
    }
  }
  return cnt ? best : chk ? -MATE + ply : 0;
}

static void publish(int m, int sc, int d, int side) {
  pthread_mutex_lock(&mx);
  bMove = m, bScore = side ? -sc : sc, bDepth = d;
  pthread_mutex_unlock(&mx);
}

static void think(const Pos *p, int maxd) {
  int m[256], n = legal(p, m), d, i, a, bi, sc;
  for (d = 1; d <= maxd && n && !stopf; d++) {
    for (a = -MATE - 1, bi = 0, i = 0; i < n; i++) {
      Pos q = *p;
      make(&q, m[i]);
      sc = -search(&q, d - 1, -MATE - 1, -a, 1);
      if (stopf) break;
      if (sc <= a) continue;
      a = sc, bi = i;
      if (d == 1) publish(m[i], a, 0, p->side);  // later iterations publish only when complete
    }
    sc = m[bi];  // previous best first in the next iteration
    memmove(m + 1, m, bi * sizeof(int));
    m[0] = sc;
    if (stopf) break;
    publish(m[0], a, d, p->side);
    if (abs(a) >= MATE - d) break;
  }
  pthread_mutex_lock(&mx);
  if (!bMove && n) bMove = m[0];
  pthread_mutex_unlock(&mx);
}

static int tokMove(const Pos *p, const char *s) {
  int m[256], n, i, f, t, pr = 0;
  const char *P = "xrnbq", *c;
  if (s[0] < 'a' || s[0] > 'h' || s[1] < '1' || s[1] > '8' || s[2] < 'a' || s[2] > 'h' || s[3] < '1' || s[3] > '8')
    return 0;
  f = (s[1] - '1') * 8 + 'h' - s[0], t = (s[3] - '1') * 8 + 'h' - s[2];
  if (s[4] && (c = strchr(P + 1, s[4]))) pr = c - P;
  for (n = legal(p, m), i = 0; i < n; i++)
    if ((m[i] & 4095) == (f | t << 6) && (m[i] >> 12 == pr || (!pr && m[i] >> 12 == 4))) return m[i];
  return 0;
}

static int bookMove(const Pos *p) {
  int cand[64], nc = 0, mv;
  const char *s = book;
  while (s && *s) {
    Pos q = start;
    for (;;) {
      while (*s == ' ') s++;
      if (!*s || *s == '\n') break;
      mv = tokMove(&q, s);
      if (mv && nc < 64 && !memcmp(q.b, p->b, 64) && q.side == p->side && q.castle == p->castle) cand[nc++] = mv;
      if (!mv) break;
      make(&q, mv);
      while (*s > ' ') s++;
    }
    if ((s = strchr(s, '\n'))) s++;
  }
  return nc ? cand[rand() % nc] : 0;
}

static char *loadBook(const char *path) {
  FILE *f = path ? fopen(path, "rb") : NULL;
  char *r = NULL, *c;
  long n;
  if (!f) return NULL;
  if (!fseek(f, 0, SEEK_END) && (n = ftell(f)) > 0 && !fseek(f, 0, SEEK_SET) && (r = malloc(n + 1))) {
    r[fread(r, 1, n, f)] = 0;
    for (c = r; *c; c++)
      if (*c == '\r' || *c == '\t') *c = ' ';
  }
  fclose(f);
  return r;
}

// with mx held: cancel a pending request, stop a running search and wait for it
static void halt(void) {
  if (req) req = 0, done = 1;
  stopf = 1;
  while (busy) pthread_cond_wait(&cv, &mx);
}

static Pos current(void) {
  Pos p;
  pthread_mutex_lock(&mx);
  p = cur;
  pthread_mutex_unlock(&mx);
  return p;
}

JNIEXPORT void JNICALL FN(createNativeEngine)(JNIEnv *env, jobject self, jint lvl, jstring file) {
  static const signed char back[8] = {1, 2, 3, 5, 4, 3, 2, 1};
  const char *path = file ? (*env)->GetStringUTFChars(env, file, NULL) : NULL;
  int x;
  pthread_mutex_lock(&mx);
  halt();
  generation++, quit = req = paused = 0, done = 1, bMove = bScore = bDepth = 0, comp = -1;
  level = lvl < 0 ? 0 : lvl > 100 ? 100 : lvl;
  if (eng) (*env)->DeleteGlobalRef(env, eng);
  eng = (*env)->NewGlobalRef(env, self);
  memset(start.b, -1, 64);
  for (x = 0; x < 8; x++)
    start.b[x] = back[x], start.b[8 + x] = 0, start.b[48 + x] = 6, start.b[56 + x] = back[x] + 6;
  start.side = 0, start.castle = 15, start.ep = -1, start.k[0] = 3, start.k[1] = 59;
  cur = start;
  free(book);
  book = loadBook(path);
  srand(time(NULL));
  pthread_cond_broadcast(&cv);
  pthread_mutex_unlock(&mx);
  if (path) (*env)->ReleaseStringUTFChars(env, file, path);
}

JNIEXPORT void JNICALL FN(setNativeLevel)(JNIEnv *env, jobject self, jint lvl) {
  level = lvl < 0 ? 0 : lvl > 100 ? 100 : lvl;
}

static int intField(JNIEnv *env, jobject o, jclass cl, const char *name) {
  return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, cl, name, "I"));
}

JNIEXPORT void JNICALL FN(setStatus)(JNIEnv *env, jobject self, jobject st, jint color) {
  jclass cl = (*env)->GetObjectClass(env, st);
  jbyteArray arr = (*env)->GetObjectField(env, st, (*env)->GetFieldID(env, cl, "board", "[B"));
  Pos p;
  int s;
  memset(p.b, -1, 64);
  if (arr) (*env)->GetByteArrayRegion(env, arr, 0, 64, p.b);
  p.castle = intField(env, st, cl, "castle") & 15;
  p.ep = intField(env, st, cl, "ep");
  p.side = intField(env, st, cl, "playerToMove") & 1;
  p.k[0] = p.k[1] = -1;
  for (s = 0; s < 64; s++) {
    if (p.b[s] < 0 || p.b[s] > 11) p.b[s] = -1;
    else if (p.b[s] % 6 == 5) p.k[p.b[s] / 6] = s;
  }
  pthread_mutex_lock(&mx);
  halt();
  cur = p, comp = color;
  pthread_mutex_unlock(&mx);
}

JNIEXPORT jintArray JNICALL FN(internalComputeMoveList)(JNIEnv *env, jobject self) {
  Pos p = current();
  int m[257], n = legal(&p, m + 1);
  jintArray a = (*env)->NewIntArray(env, n + 1);
  m[0] = n + 1;
  if (a) (*env)->SetIntArrayRegion(env, a, 0, n + 1, m);
  return a;
}

JNIEXPORT void JNICALL FN(runEngine)(JNIEnv *env, jobject self) {
  int g, mv, lm;
  Pos p;
  pthread_mutex_lock(&mx);
  g = generation;
  if (eng && (*env)->IsSameObject(env, self, eng) && served != g) {
    served = g;
    for (;;) {
      while (g == generation && !quit && !(req && !paused)) pthread_cond_wait(&cv, &mx);
      if (g != generation || quit) break;
      p = cur, lm = lmax, req = 0, busy = 1;
      pthread_mutex_unlock(&mx);
      memset(killer, 0, sizeof killer);
      if (!lm && (mv = bookMove(&p))) publish(mv, 0, 0, 0);
      else think(&p, lm ? 64 : 1 + level / 20);
      pthread_mutex_lock(&mx);
      busy = 0, done = 1;
      pthread_cond_broadcast(&cv);
    }
  }
  pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL FN(setComputing)(JNIEnv *env, jobject self, jboolean on, jboolean levelMax) {
  pthread_mutex_lock(&mx);
  if (on) {
    halt();
    req = 1, done = 0, stopf = 0, lmax = levelMax, bMove = bScore = bDepth = 0;
    pthread_cond_broadcast(&cv);
  } else stopf = 1;  // a pending request still runs, stopped: book or first legal move
  pthread_mutex_unlock(&mx);
}

JNIEXPORT jint JNICALL FN(internalGetBestMove)(JNIEnv *env, jobject self, jboolean blocking) {
  int r;
  pthread_mutex_lock(&mx);
  while (blocking && !done && !quit) pthread_cond_wait(&cv, &mx);
  r = done ? bMove : 0;
  pthread_mutex_unlock(&mx);
  return r;
}

JNIEXPORT jint JNICALL FN(checkWinDrawLose)(JNIEnv *env, jobject self, jboolean score) {
  Pos p = current();
  int m[256], s, n = 0, minor = 1;
  if (!legal(&p, m)) return inCheck(&p) ? 1 : 2;
  for (s = 0; s < 64; s++)
    if (p.b[s] >= 0 && p.b[s] % 6 != 5) n++, minor = p.b[s] % 6 == 2 || p.b[s] % 6 == 3;
  return n == 0 || (n == 1 && minor) ? 2 : 0;
}

JNIEXPORT jintArray JNICALL FN(getCurrentBestScore)(JNIEnv *env, jobject self) {
  jint r[3];
  jintArray a = (*env)->NewIntArray(env, 3);
  pthread_mutex_lock(&mx);
  r[0] = bScore, r[1] = bMove, r[2] = bDepth;
  pthread_mutex_unlock(&mx);
  if (a) (*env)->SetIntArrayRegion(env, a, 0, 3, r);
  return a;
}

JNIEXPORT jboolean JNICALL FN(isDrawAcceptable)(JNIEnv *env, jobject self, jint nScore) {
  Pos p;
  int c, e;
  pthread_mutex_lock(&mx);
  p = cur, c = comp >= 0 ? comp : cur.side;
  pthread_mutex_unlock(&mx);
  e = qs(&p, -MATE, MATE);
  return (p.side == c ? e : -e) <= nScore;
}

JNIEXPORT void JNICALL FN(setPause)(JNIEnv *env, jobject self, jboolean pause, jboolean checkStatus) {
  pthread_mutex_lock(&mx);
  paused = pause;
  pthread_cond_broadcast(&cv);
  pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL FN(changePlayerToMove)(JNIEnv *env, jobject self) {
  pthread_mutex_lock(&mx);
  cur.side ^= 1, cur.ep = -1;
  pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL FN(exits)(JNIEnv *env, jobject self) {
  pthread_mutex_lock(&mx);
  if (eng && (*env)->IsSameObject(env, self, eng)) {
    quit = stopf = 1;
    if (req) req = 0, done = 1;
    pthread_cond_broadcast(&cv);
  }
  pthread_mutex_unlock(&mx);
}
