/*
 * Stand-in for libdme_main, the native OMA DM client engine behind innodme.DMEFacade and
 * innodme.wbxml.WbxmlParser. The real engine is made outside this project and can't be had: this
 * plain stand-in lets the project's Java code run. What a DM server would command, it takes from
 * nodes of its management tree, which the shipped tree file, the hidden menu (uri.change) or a
 * test sets. Built by gcc into target/native/libdme_main.so, never committed.
 *
 * Tree: doInitEngineNative keeps the working directory and loads the tree from the file named by
 * TreeStorageId there, one "path=value" line per node ("\n" and "\\" escaped); each change is
 * written back at once. A node whose value is "@<class>" mounts a device handler: Get, Replace,
 * Exec and Delete of paths below it go to DMEFacade.devCtlEx(<class>, cmd, "/<rest of path>",
 * value). Get of an inner node lists its children joined by "/". CooperativeMode and
 * RecoveryStorageId are taken and unused: threads always come from the host, and tree writes
 * replace the file whole.
 *
 * Sessions: doStartSessionNative queues the session and asks for a thread through
 * devCtl("THREAD", "create"); that thread's doRunThreadNative runs queued sessions one at a time
 * and reports 1, 101, 106, 107, [alert], [FUMO], 102 (status, 16 bits little-endian: 0 OK,
 * 17 cancelled) and 2. 1007 is never reported. Java exceptions from callbacks are cleared.
 * - ./DMAcc/AppAddr/Addr (with ./DMAcc/AppAddr/Port/Port0/PortNbr) set: the session posts a
 *   SyncML package (Alert 1200 server- or 1201 client-initiated; 1226 with the data for a generic
 *   alert, type 8, or with the update result in a recovery session; Replace of ./DevInfo/DevId,
 *   Man, Mod and ./DevDetail/FwV) through devCtl("HTTP", ...) and takes SENDREQUEST's code
 *   (111, 21, 1) or the HTTP status (200 -> 0, 401 -> 19, 407 -> 23, other -> 16) as its status.
 *   Unset: the exchange lasts ./Ext/Server/Delay ms and ends with status ./Ext/Server/Result.
 * - ./Ext/Alert/Type (0-4) set: after the exchange the session calls displayAlert(Type, Prompt,
 *   Items split at '|', Default, MinDT, MaxDT, MaxLen, InputType, EchoType), all under
 *   ./Ext/Alert/, writes the answer to ./Ext/Alert/ResultCode and ResultText and empties Type.
 * - FUMO, in session types 2, 4, 6, 7 and 15: a package is offered when
 *   ./FwUpdate/Flash/PkgVersion is set and differs from ./DevDetail/FwV and
 *   ./FwUpdate/Flash/DownloadAndUpdate/PkgURL is set; PkgURL names a local file (path or
 *   file://), the package's source and size. Name ./FwUpdate/Flash/PkgName, description
 *   ./FwUpdate/Flash/Ext/Description (Java reads Ext/LongDescription itself). Order: 801, 201,
 *   displayAlert_Fumo(101); answer 1: 1010, the file copied into <workdir>/ipth_package.bin by
 *   1% steps every 20 ms with 1011 and the percent, 202, 802 (0), displayAlert_Fumo(104);
 *   answer 1: devCtl("REBOOT", package path, "recovery"). An answer "false" means refused: 802
 *   410, then 106. Else the device restarts into recovery: the session reports 102 and leaves the
 *   workflow (2) to the recovery session. Other answers end the FUMO with 802 401 (402 or 404
 *   for 104's 6 or 7) and drop the package. A PkgURL file that can't be opened fails once the
 *   download has begun: 1010 (0%), 203, 802 411.
 * - <workdir>/fumo.txt holds the FUMO under way (state offered, downloading, downloaded or
 *   updating). A recovery session (type 5) resumes it: updating compares devCtl("FWVERSION")
 *   with the package version, equal gives 105, FwV takes that version and 802 0 follows, else
 *   802 410 comes first and then 106 (a failure's code before its alert); downloading
 *   resumes the copy from where the file ends; downloaded asks 104 again.
 * - ./FwUpdate/Flash/Ext/CheckPending "true" and no FUMO under way: doCheckDeviceInitedFotaNative
 *   answers true; a type 7 session sets it back to "false".
 * - Events: 1 cancel and 2 terminate end the current (or next queued) session with 17, dropping a
 *   download under way; 3 cancels the download (802 401), 4 pauses it, 5 resumes it. 3-5 apply
 *   to the running download and, when they carry data, only if it is its token
 *   (doGetCancelCallbackNative).
 * WbxmlParser's natives hand the decoding to kxml2 (org.kxml2.wap.WbxmlParser) with the OMA
 * client provisioning code pages 0 and 1, and pass its events on to startElement, characters and
 * endElement; a parse error or a handler's exception is left to propagate out of parse().
 *
 * Changed since first written: a missing package fails after 1010 (it failed straight from the
 * offer, before the download began); an install failure reports 802 410 before 106 (it came
 * after, so the app took the download's code for the install's).
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define LOG(...) fprintf(stderr, "dme_main: " __VA_ARGS__)
#define FWV "./DevDetail/FwV"
#define FLASH "./FwUpdate/Flash/"
#define ALERT "./Ext/Alert/"

/* growable string */
typedef struct { char *s; size_t n, cap; } sb_t;

static void sbf(sb_t *b, const char *fmt, ...)
{
	for (;;) {
		size_t room = b->cap - b->n;
		va_list ap;
		int k;
		va_start(ap, fmt);
		k = vsnprintf(b->s ? b->s + b->n : NULL, room, fmt, ap);
		va_end(ap);
		if (k < 0)
			return;
		if ((size_t)k < room) {
			b->n += k;
			return;
		}
		b->cap = b->cap * 2 + k + 64;
		b->s = realloc(b->s, b->cap);
	}
}

/* key=value store kept in a file: the tree and the FUMO state */
typedef struct { char **k, **v; int n, cap; char file[2048]; } kv_t;

static kv_t tree, fumo;

static int kv_find(kv_t *t, const char *k)
{
	int i;
	for (i = 0; i < t->n; i++)
		if (!strcmp(t->k[i], k))
			return i;
	return -1;
}

static void kv_put(kv_t *t, const char *k, const char *v)
{
	int i = kv_find(t, k);
	if (i < 0) {
		if (t->n == t->cap) {
			t->cap = t->cap * 2 + 16;
			t->k = realloc(t->k, t->cap * sizeof(char *));
			t->v = realloc(t->v, t->cap * sizeof(char *));
		}
		i = t->n++;
		t->k[i] = strdup(k);
		t->v[i] = NULL;
	}
	free(t->v[i]);
	t->v[i] = strdup(v ? v : "");
}

static void kv_drop(kv_t *t, int i)
{
	free(t->k[i]);
	free(t->v[i]);
	t->n--;
	memmove(t->k + i, t->k + i + 1, (t->n - i) * sizeof(char *));
	memmove(t->v + i, t->v + i + 1, (t->n - i) * sizeof(char *));
}

static void kv_load(kv_t *t, const char *file)
{
	char *line = NULL, *eq, *r, *w;
	size_t cap = 0;
	FILE *f;
	while (t->n)
		kv_drop(t, t->n - 1);
	snprintf(t->file, sizeof t->file, "%s", file);
	if (!(f = fopen(file, "r")))
		return;
	while (getline(&line, &cap, f) > 0) {
		line[strcspn(line, "\r\n")] = 0;
		if (!(eq = strchr(line, '=')))
			continue;
		*eq = 0;
		for (r = w = eq + 1; *r; r++)
			*w++ = (*r == '\\' && r[1]) ? (*++r == 'n' ? '\n' : *r) : *r;
		*w = 0;
		kv_put(t, line, eq + 1);
	}
	free(line);
	fclose(f);
}

static int kv_save(kv_t *t)
{
	char tmp[2100];
	const char *p;
	FILE *f;
	int i;
	snprintf(tmp, sizeof tmp, "%s.tmp", t->file);
	if (!(f = fopen(tmp, "w")))
		return -1;
	for (i = 0; i < t->n; i++) {
		fprintf(f, "%s=", t->k[i]);
		for (p = t->v[i]; *p; p++)
			fputs(*p == '\n' ? "\\n" : *p == '\\' ? "\\\\" : (char[]){ *p, 0 }, f);
		fputc('\n', f);
	}
	return (fclose(f) || rename(tmp, t->file)) ? -1 : 0;
}

/* engine state, guarded by mu; run_mu lets one session run at a time */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER, run_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static int inited, sessions, running, ev_abort, ev_cancel_dl, ev_paused, counter;
static char pkgpath[2100], token[32];
static struct req { int type; char *data; struct req *next; } *queue;

/* a copy of a plain node's value, "" when absent */
static char *tv(const char *k)
{
	int i;
	char *r;
	pthread_mutex_lock(&mu);
	r = strdup(inited && (i = kv_find(&tree, k)) >= 0 ? tree.v[i] : "");
	pthread_mutex_unlock(&mu);
	return r;
}

static int tvi(const char *k, int def)
{
	char *v = tv(k);
	int r = *v ? atoi(v) : def;
	free(v);
	return r;
}

static void tset(const char *k, const char *v)
{
	pthread_mutex_lock(&mu);
	if (inited) {
		kv_put(&tree, k, v);
		kv_save(&tree);
	}
	pthread_mutex_unlock(&mu);
}

static char *fget(const char *k)
{
	int i;
	char *r;
	pthread_mutex_lock(&mu);
	r = strdup((i = kv_find(&fumo, k)) >= 0 ? fumo.v[i] : "");
	pthread_mutex_unlock(&mu);
	return r;
}

static void fset(const char *k, const char *v)
{
	pthread_mutex_lock(&mu);
	kv_put(&fumo, k, v);
	kv_save(&fumo);
	pthread_mutex_unlock(&mu);
}

static void fumo_drop(void)
{
	pthread_mutex_lock(&mu);
	while (fumo.n)
		kv_drop(&fumo, 0);
	unlink(fumo.file);
	pthread_mutex_unlock(&mu);
}

/* waits ms unless the session is aborted; answers the abort */
static int nap(int ms)
{
	struct timespec t;
	int a;
	clock_gettime(CLOCK_REALTIME, &t);
	t.tv_sec += ms / 1000;
	t.tv_nsec += (ms % 1000) * 1000000L;
	if (t.tv_nsec >= 1000000000L) {
		t.tv_sec++;
		t.tv_nsec -= 1000000000L;
	}
	pthread_mutex_lock(&mu);
	while (!ev_abort && pthread_cond_timedwait(&cv, &mu, &t) != ETIMEDOUT)
		;
	a = ev_abort;
	pthread_mutex_unlock(&mu);
	return a;
}

/* JNI helpers */
static int jfail(JNIEnv *e)
{
	if (!(*e)->ExceptionCheck(e))
		return 0;
	(*e)->ExceptionDescribe(e);
	(*e)->ExceptionClear(e);
	return 1;
}

static jstring js(JNIEnv *e, const char *s)
{
	return s ? (*e)->NewStringUTF(e, s) : NULL;
}

static char *cs(JNIEnv *e, jstring s)
{
	const char *u;
	char *r;
	if (!s || !(u = (*e)->GetStringUTFChars(e, s, NULL)))
		return NULL;
	r = strdup(u);
	(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

static jbyteArray jb(JNIEnv *e, const void *p, int n)
{
	jbyteArray a;
	if (!p || !(a = (*e)->NewByteArray(e, n)))
		return NULL;
	(*e)->SetByteArrayRegion(e, a, 0, n, p);
	return a;
}

/* a byte[] as a NUL-terminated copy; *n gets its length */
static char *cb(JNIEnv *e, jbyteArray a, int *n)
{
	int len;
	char *r;
	if (!a)
		return NULL;
	len = (*e)->GetArrayLength(e, a);
	r = malloc(len + 1);
	(*e)->GetByteArrayRegion(e, a, 0, len, (jbyte *)r);
	r[len] = 0;
	if (n)
		*n = len;
	return r;
}

static jmethodID sm(JNIEnv *e, jclass c, const char *name, const char *sig)
{
	jmethodID m = (*e)->GetStaticMethodID(e, c, name, sig);
	return jfail(e) ? NULL : m;
}

/* DMEFacade callbacks */
static void report(JNIEnv *e, jclass c, int code, const void *p, int n)
{
	jmethodID m = sm(e, c, "reportStatus", "(I[B)V");
	if (!m || (*e)->PushLocalFrame(e, 4))
		return;
	(*e)->CallStaticVoidMethod(e, c, m, code, jb(e, p, n));
	jfail(e);
	(*e)->PopLocalFrame(e, NULL);
}

static void report16(JNIEnv *e, jclass c, int code, int v)
{
	unsigned char b[2] = { v & 0xff, (v >> 8) & 0xff };
	report(e, c, code, b, 2);
}

static char *devctl(JNIEnv *e, jclass c, const char *g, const char *cmd, const char *data, int *n)
{
	jmethodID m = sm(e, c, "devCtl", "(Ljava/lang/String;Ljava/lang/String;[B)[B");
	jobject r;
	char *out = NULL;
	if (!m || (*e)->PushLocalFrame(e, 8))
		return NULL;
	r = (*e)->CallStaticObjectMethod(e, c, m, js(e, g), js(e, cmd), jb(e, data, data ? strlen(data) : 0));
	if (!jfail(e))
		out = cb(e, r, n);
	(*e)->PopLocalFrame(e, NULL);
	return out;
}

static char *devctlex(JNIEnv *e, jclass c, const char *g, const char *cmd, const char *id, const char *data)
{
	jmethodID m = sm(e, c, "devCtlEx", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jobject r;
	char *out = NULL;
	if (!m || (*e)->PushLocalFrame(e, 8))
		return NULL;
	r = (*e)->CallStaticObjectMethod(e, c, m, js(e, g), js(e, cmd), js(e, id), js(e, data));
	if (!jfail(e))
		out = cs(e, r);
	(*e)->PopLocalFrame(e, NULL);
	return out;
}

/* tree access from Java: paths are made absolute ("./..."), mounts go to their handler */
static char *norm(const char *p)
{
	sb_t b = { 0 };
	if (!p)
		return NULL;
	sbf(&b, "%s%s", p[0] == '.' ? "" : p[0] == '/' ? "." : "./", p);
	while (b.n > 2 && b.s[b.n - 1] == '/')
		b.s[--b.n] = 0;
	return b.s;
}

static const char *mount_of(const char *path, const char **rest)
{
	int i;
	for (i = 0; i < tree.n; i++) {
		size_t l = strlen(tree.k[i]);
		if (tree.v[i][0] == '@' && !strncmp(path, tree.k[i], l) && path[l] == '/') {
			*rest = path + l;
			return tree.v[i] + 1;
		}
	}
	return NULL;
}

static int listed(const char *list, const char *s, int n)
{
	while (list && *list) {
		int l = strcspn(list, "/");
		if (l == n && !strncmp(list, s, n))
			return 1;
		list += l + (list[l] == '/');
	}
	return 0;
}

static char *tree_get(JNIEnv *e, jclass c, const char *path)
{
	char *p = norm(path), *r = NULL, *g = NULL;
	const char *rest = NULL, *m;
	sb_t b = { 0 };
	int i;
	if (!p)
		return NULL;
	pthread_mutex_lock(&mu);
	if (inited) {
		size_t l = strlen(p);
		if ((m = mount_of(p, &rest)))
			g = strdup(m);
		else if ((i = kv_find(&tree, p)) >= 0)
			r = strdup(tree.v[i]);
		else {
			for (i = 0; i < tree.n; i++)
				if (!strncmp(tree.k[i], p, l) && tree.k[i][l] == '/') {
					const char *s = tree.k[i] + l + 1;
					int n = strcspn(s, "/");
					if (!listed(b.s, s, n))
						sbf(&b, "%s%.*s", b.n ? "/" : "", n, s);
				}
			r = b.s;
		}
	}
	pthread_mutex_unlock(&mu);
	if (g) {
		r = devctlex(e, c, g, "Get", rest, NULL);
		free(g);
	}
	free(p);
	return r;
}

static int hal(char *r)
{
	int st = !r ? 0 : !strncmp(r, "IPTH_HAL_ERR", 12) ? 1 : !strcmp(r, "IPTH_HAL_NOT_SUPPORTED") ? 15 : 0;
	free(r);
	return st;
}

/* Replace, Exec or Delete: 0 done, 5 no such node, 7 before init, 12 not written, 15 unsupported */
static int tree_op(JNIEnv *e, jclass c, const char *cmd, const char *path, const char *val)
{
	char *p = norm(path), *g = NULL;
	const char *rest = NULL, *m;
	int st = 7, i;
	if (!p)
		return 2;
	pthread_mutex_lock(&mu);
	if (inited) {
		size_t l = strlen(p);
		if ((m = mount_of(p, &rest)))
			g = strdup(m);
		else if (!strcmp(cmd, "Replace")) {
			kv_put(&tree, p, val);
			st = kv_save(&tree) ? 12 : 0;
		} else if (!strcmp(cmd, "Exec"))
			st = kv_find(&tree, p) < 0 ? 5 : 15;
		else {
			for (st = 5, i = tree.n - 1; i >= 0; i--)
				if (!strncmp(tree.k[i], p, l) && (!tree.k[i][l] || tree.k[i][l] == '/')) {
					kv_drop(&tree, i);
					st = 0;
				}
			if (!st && kv_save(&tree))
				st = 12;
		}
	}
	pthread_mutex_unlock(&mu);
	if (g) {
		st = hal(devctlex(e, c, g, cmd, rest, val));
		free(g);
	}
	free(p);
	return st;
}

/* the server exchange */
static void xml(sb_t *b, const char *s)
{
	for (; s && *s; s++)
		sbf(b, "%s", *s == '<' ? "&lt;" : *s == '>' ? "&gt;" : *s == '&' ? "&amp;" : (char[]){ *s, 0 });
}

static char *server_url(void)
{
	char *a = tv("./DMAcc/AppAddr/Addr"), *port = tv("./DMAcc/AppAddr/Port/Port0/PortNbr"), *h, *end;
	sb_t b = { 0 };
	if (*a) {
		h = strstr(a, "://") ? strstr(a, "://") + 3 : a;
		end = h + strcspn(h, "/");
		if (*port && !memchr(h, ':', end - h))
			sbf(&b, "%.*s:%s%s", (int)(end - a), a, port, end);
		else
			sbf(&b, "%s", a);
	}
	free(a);
	free(port);
	return b.s;
}

static char *body(JNIEnv *e, jclass c, int sid, int type, const char *url, const char *gen)
{
	static const char *const items[] = { "./DevInfo/DevId", "./DevInfo/Man", "./DevInfo/Mod", FWV };
	sb_t b = { 0 };
	char *v = tree_get(e, c, items[0]), *nl;
	int i;
	sbf(&b, "<SyncML xmlns=\"SYNCML:SYNCML1.2\"><SyncHdr><VerDTD>1.2</VerDTD><VerProto>DM/1.2</VerProto>"
		"<SessionID>%d</SessionID><MsgID>1</MsgID><Target><LocURI>", sid);
	xml(&b, url);
	sbf(&b, "</LocURI></Target><Source><LocURI>");
	xml(&b, v);
	free(v);
	sbf(&b, "</LocURI></Source></SyncHdr><SyncBody><Alert><CmdID>1</CmdID><Data>%d</Data></Alert>",
		type == 2 || type == 3 || type == 4 ? 1200 : 1201);
	if (gen) {
		v = strdup(gen);
		nl = v + strcspn(v, "\n");
		sbf(&b, "<Alert><CmdID>2</CmdID><Data>1226</Data><Correlator>");
		xml(&b, *nl ? nl + 1 : "");
		*nl = 0;
		sbf(&b, "</Correlator><Item><Data>");
		xml(&b, v);
		sbf(&b, "</Data></Item></Alert>");
		free(v);
	}
	sbf(&b, "<Replace><CmdID>3</CmdID>");
	for (i = 0; i < 4; i++) {
		v = tree_get(e, c, items[i]);
		sbf(&b, "<Item><Source><LocURI>%s</LocURI></Source><Data>", items[i]);
		xml(&b, v);
		sbf(&b, "</Data></Item>");
		free(v);
	}
	sbf(&b, "</Replace><Final/></SyncBody></SyncML>");
	return b.s;
}

static int http(JNIEnv *e, jclass c, const char *url, const char *msg)
{
	char *r;
	int st, code, n, guard = 0;
	free(devctl(e, c, "HTTP", "INITIALIZE", "", NULL));
	free(devctl(e, c, "HTTP", "SETTIMEOUT", "30000 30000 30000", NULL));
	free(devctl(e, c, "HTTP", "SETVERSION", "IPTH_HTTP_VERSION_11", NULL));
	free(devctl(e, c, "HTTP", "SETMETHOD", "IPTH_HTTP_METHOD_POST", NULL));
	free(devctl(e, c, "HTTP", "SETREQUESTHEADER", "Content-Type application/vnd.syncml.dm+xml", NULL));
	free(devctl(e, c, "HTTP", "SETREQUESTBODY", msg, NULL));
	r = devctl(e, c, "HTTP", "SENDREQUEST", url, NULL);
	st = r ? atoi(r) : 1;
	free(r);
	if (!st) {
		report(e, c, 107, NULL, 0);
		r = devctl(e, c, "HTTP", "GETRESPONSESTATUSCODE", "", NULL);
		code = r ? atoi(r) : 0;
		free(r);
		free(devctl(e, c, "HTTP", "GETRESPONSEHEADERVALUE", "Content-Type", NULL));
		/* each chunk starts with a status byte; the end answers null */
		while (guard++ < 100000 && (r = devctl(e, c, "HTTP", "GETRESPONSEBODY", "4096", &n))) {
			free(r);
			if (n <= 1)
				break;
		}
		st = code == 200 ? 0 : code == 401 ? 19 : code == 407 ? 23 : 16;
	}
	free(devctl(e, c, "HTTP", "TERMINATE", "", NULL));
	return st;
}

static int aborted(void)
{
	int a;
	pthread_mutex_lock(&mu);
	a = ev_abort;
	pthread_mutex_unlock(&mu);
	return a;
}

static int exchange(JNIEnv *e, jclass c, int sid, int type, const char *gen)
{
	char *url = server_url(), *msg;
	int st = 0;
	report(e, c, 106, NULL, 0);
	if (url) {
		msg = body(e, c, sid, type, url, gen);
		st = http(e, c, url, msg);
		free(msg);
		free(url);
	} else if (!nap(tvi("./Ext/Server/Delay", 1000))) {
		st = tvi("./Ext/Server/Result", 0);
		if (st != 1 && st != 21 && st != 111)
			report(e, c, 107, NULL, 0);
	}
	return aborted() ? 17 : st;
}

static void user_alert(JNIEnv *e, jclass c)
{
	char *type = tv(ALERT "Type"), *prompt, *items, *def, *p, *q, *ans, num[8];
	jmethodID m;
	jobjectArray arr = NULL;
	jbyteArray r;
	int n, i, len;
	if (!*type) {
		free(type);
		return;
	}
	prompt = tv(ALERT "Prompt");
	items = tv(ALERT "Items");
	def = tv(ALERT "Default");
	m = sm(e, c, "displayAlert", "(SLjava/lang/String;[Ljava/lang/String;Ljava/lang/String;IIISS)[B");
	if (m && !(*e)->PushLocalFrame(e, 64)) {
		if (*items) {
			for (p = items, n = 1; *p; p++)
				n += *p == '|';
			arr = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/String"), NULL);
			for (p = items, i = 0; arr && i < n; i++, p = q + 1) {
				q = p + strcspn(p, "|");
				*q = 0;
				(*e)->SetObjectArrayElement(e, arr, i, js(e, p));
			}
		}
		r = (*e)->CallStaticObjectMethod(e, c, m, (jshort)atoi(type), js(e, prompt), arr, *def ? js(e, def) : NULL,
			tvi(ALERT "MinDT", 0), tvi(ALERT "MaxDT", 0), tvi(ALERT "MaxLen", 0),
			(jshort)tvi(ALERT "InputType", 0), (jshort)tvi(ALERT "EchoType", 0));
		if (!jfail(e) && (ans = cb(e, r, &len))) {
			snprintf(num, sizeof num, "%d", len > 0 ? ans[0] : 3);
			tset(ALERT "ResultCode", num);
			tset(ALERT "ResultText", len > 1 ? ans + 1 : "");
			free(ans);
		}
		(*e)->PopLocalFrame(e, NULL);
	}
	tset(ALERT "Type", "");
	free(type);
	free(prompt);
	free(items);
	free(def);
}

/* FUMO */
static int alert_fumo(JNIEnv *e, jclass c, int type)
{
	jmethodID m = sm(e, c, "displayAlert_Fumo", "(SLjava/lang/String;[Ljava/lang/String;Ljava/lang/String;IIISS"
		"Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;III)[B");
	char *name = fget("name"), *desc = fget("description"), *ver = fget("version"), *size = fget("size");
	jbyteArray r;
	jbyte b;
	int code = 3;
	if (m && !(*e)->PushLocalFrame(e, 8)) {
		r = (*e)->CallStaticObjectMethod(e, c, m, (jshort)type, js(e, name), NULL, NULL, 0, 0, 0, (jshort)0, (jshort)0,
			js(e, ver), js(e, name), NULL, js(e, desc), -1, atoi(size), 0);
		if (!jfail(e) && r && (*e)->GetArrayLength(e, r) > 0) {
			(*e)->GetByteArrayRegion(e, r, 0, 1, &b);
			code = b;
		}
		(*e)->PopLocalFrame(e, NULL);
	}
	free(name);
	free(desc);
	free(ver);
	free(size);
	return code;
}

static void fumo_end(JNIEnv *e, jclass c, int code)
{
	fumo_drop();
	unlink(pkgpath);
	report16(e, c, 802, code);
}

/* answers 1 when the device restarts into recovery, which ends the workflow */
static int install(JNIEnv *e, jclass c)
{
	int r = alert_fumo(e, c, 104);
	char *ans;
	if (r == 1) {
		fset("state", "updating");
		ans = devctl(e, c, "REBOOT", pkgpath, "recovery", NULL);
		if (ans && strcmp(ans, "false")) {
			free(ans);
			return 1;
		}
		free(ans);
		fumo_end(e, c, 410);
		alert_fumo(e, c, 106);
	} else
		fumo_end(e, c, r == 6 ? 402 : r == 7 ? 404 : 401);
	return 0;
}

static int download(JNIEnv *e, jclass c)
{
	char *src = fget("source"), *sz = fget("size"), buf[65536];
	long total = atol(sz), off = 0, step = total / 100 + 1, k;
	struct stat s;
	FILE *in = fopen(src, "rb"), *out = fopen(pkgpath, "ab");
	int stop = 0, err = in ? 0 : 411, n;
	unsigned char pct;
	free(src);
	free(sz);
	if (!out || total <= 0)
		err = err ? err : 504;
	if (!err && !stat(pkgpath, &s) && (off = s.st_size) > total)
		err = 504;
	if (!err && fseek(in, off, SEEK_SET))
		err = 504;
	pthread_mutex_lock(&mu);
	snprintf(token, sizeof token, "download-%d", ++counter);
	ev_cancel_dl = ev_paused = 0;
	pthread_mutex_unlock(&mu);
	pct = err ? 0 : off * 100 / total;
	/* a package that can't be fetched fails once its download has begun */
	if (!err || err == 411)
		report(e, c, 1010, &pct, 1);
	while (!err && off < total) {
		pthread_mutex_lock(&mu);
		while (ev_paused && !ev_cancel_dl && !ev_abort)
			pthread_cond_wait(&cv, &mu);
		stop = ev_cancel_dl || ev_abort;
		pthread_mutex_unlock(&mu);
		if (stop)
			break;
		for (k = 0; !err && k < step && off < total; k += n, off += n)
			if ((n = fread(buf, 1, step - k < (long)sizeof buf ? step - k : (long)sizeof buf, in)) <= 0
					|| fwrite(buf, 1, n, out) != (size_t)n)
				err = 504;
		fflush(out);
		if (!err && off * 100 / total != pct) {
			pct = off * 100 / total;
			report(e, c, 1011, &pct, 1);
		}
		nap(20);
	}
	if (in)
		fclose(in);
	if (out)
		fclose(out);
	pthread_mutex_lock(&mu);
	token[0] = 0;
	pthread_mutex_unlock(&mu);
	if (stop || err) {
		if (err)
			report(e, c, 203, NULL, 0);
		fumo_end(e, c, err ? err : 401);
		return 0;
	}
	report(e, c, 202, NULL, 0);
	fset("state", "downloaded");
	report16(e, c, 802, 0);
	return install(e, c);
}

static int offer(JNIEnv *e, jclass c)
{
	char *url = tv(FLASH "DownloadAndUpdate/PkgURL"), *ver = tv(FLASH "PkgVersion"), *fw = tv(FWV), *name, *desc, size[24];
	const char *src = url + (strncmp(url, "file://", 7) ? 0 : 7);
	struct stat s;
	int open = 0;
	if (*url && *ver && strcmp(ver, fw)) {
		name = tv(FLASH "PkgName");
		desc = tv(FLASH "Ext/Description");
		snprintf(size, sizeof size, "%ld", stat(src, &s) ? 0L : (long)s.st_size);
		pthread_mutex_lock(&mu);
		kv_put(&fumo, "state", "offered");
		kv_put(&fumo, "source", src);
		kv_put(&fumo, "version", ver);
		kv_put(&fumo, "name", name);
		kv_put(&fumo, "description", desc);
		kv_put(&fumo, "size", size);
		kv_save(&fumo);
		pthread_mutex_unlock(&mu);
		free(name);
		free(desc);
		report(e, c, 801, NULL, 0);
		report(e, c, 201, NULL, 0);
		if (alert_fumo(e, c, 101) == 1) {
			fset("state", "downloading");
			unlink(pkgpath);
			open = download(e, c);
		} else
			fumo_end(e, c, 401);
	}
	free(url);
	free(ver);
	free(fw);
	return open;
}

/* the recovery session's result of an update: the generic alert's data */
static char *update_result(JNIEnv *e, jclass c)
{
	char *fw = devctl(e, c, "FWVERSION", "GET", NULL, NULL), *ver = fget("version");
	int ok = fw && !strcmp(fw, ver);
	/* a failure's code comes before its alert (106), which reads it */
	if (!ok)
		fumo_end(e, c, 410);
	alert_fumo(e, c, ok ? 105 : 106);
	if (ok) {
		tset(FWV, ver);
		fumo_end(e, c, 0);
	}
	free(fw);
	free(ver);
	return strdup(ok ? "200" : "410");
}

static int resume(JNIEnv *e, jclass c)
{
	char *s = fget("state");
	int open = 0;
	if (!strcmp(s, "downloading"))
		open = download(e, c);
	else if (!strcmp(s, "downloaded"))
		open = install(e, c);
	else if (*s)
		fumo_drop();
	free(s);
	return open;
}

static void session(JNIEnv *e, jclass c, int type, const char *data)
{
	char *gen = NULL, *s = type == 5 ? fget("state") : NULL;
	int st, open = 0, sid;
	pthread_mutex_lock(&mu);
	running = 1;
	sid = ++counter;
	pthread_mutex_unlock(&mu);
	LOG("session %d of type %d\n", sid, type);
	report(e, c, 1, NULL, 0);
	if (s && !strcmp(s, "updating"))
		gen = update_result(e, c);
	else if (type == 8 && data)
		gen = strdup(data);
	free(s);
	if (type == 7)
		tset(FLASH "Ext/CheckPending", "false");
	report(e, c, 101, NULL, 0);
	st = exchange(e, c, sid, type, gen);
	if (!st)
		user_alert(e, c);
	if (!st && type == 5)
		open = resume(e, c);
	else if (!st && (type == 2 || type == 4 || type == 6 || type == 7 || type == 15))
		open = offer(e, c);
	if (!st && aborted())
		st = 17;
	report16(e, c, 102, st);
	pthread_mutex_lock(&mu);
	running = 0;
	ev_abort = 0;
	sessions--;
	pthread_mutex_unlock(&mu);
	if (!open)
		report(e, c, 2, NULL, 0);
	free(gen);
}

/* DMEFacade natives */
#define FACADE(ret, name) JNIEXPORT ret JNICALL Java_com_zenvolio_innodme_DMEFacade_##name

FACADE(jboolean, doInitEngineNative)(JNIEnv *e, jclass c, jboolean coop, jstring dir, jstring treeId, jstring recId)
{
	char *wd = cs(e, dir), *tid = cs(e, treeId), path[2100];
	jboolean ok = JNI_FALSE;
	if (wd && tid && (!mkdir(wd, 0700) || errno == EEXIST)) {
		pthread_mutex_lock(&mu);
		snprintf(pkgpath, sizeof pkgpath, "%s/ipth_package.bin", wd);
		snprintf(path, sizeof path, "%s/%s", wd, tid);
		kv_load(&tree, path);
		snprintf(path, sizeof path, "%s/fumo.txt", wd);
		kv_load(&fumo, path);
		inited = 1;
		pthread_mutex_unlock(&mu);
		ok = JNI_TRUE;
	}
	free(wd);
	free(tid);
	return ok;
}

/* ends what runs; the engine stays usable, as DMEFacade never starts it again */
FACADE(void, doExitEngineNative)(JNIEnv *e, jclass c)
{
	pthread_mutex_lock(&mu);
	if (sessions)
		ev_abort = 2;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
}

FACADE(jstring, doGetFwVNative)(JNIEnv *e, jclass c)
{
	char *v = tree_get(e, c, FWV);
	jstring r = js(e, v);
	free(v);
	return r;
}

FACADE(jstring, doGetPkgPathNative)(JNIEnv *e, jclass c)
{
	return inited ? js(e, pkgpath) : NULL;
}

/* the package is there whole once downloaded */
FACADE(jboolean, isPkgExistingNative)(JNIEnv *e, jclass c)
{
	char *st = fget("state"), *size = fget("size");
	struct stat s;
	jboolean r = inited && (!strcmp(st, "downloaded") || !strcmp(st, "updating"))
		&& !stat(pkgpath, &s) && s.st_size == atol(size);
	free(st);
	free(size);
	return r;
}

FACADE(jint, doNumberOfSessionsNative)(JNIEnv *e, jclass c)
{
	return sessions;
}

FACADE(void, doStartSessionNative)(JNIEnv *e, jclass c, jint type, jbyteArray data)
{
	struct req *r = calloc(1, sizeof *r), **q;
	char *t;
	r->type = type;
	r->data = cb(e, data, NULL);
	if (r->data && !strcmp(r->data, "skip")) {
		free(r->data);
		r->data = NULL;
	}
	pthread_mutex_lock(&mu);
	if (!inited) {
		pthread_mutex_unlock(&mu);
		LOG("session of type %d before init: dropped\n", type);
		free(r->data);
		free(r);
		return;
	}
	for (q = &queue; *q; q = &(*q)->next)
		;
	*q = r;
	sessions++;
	pthread_mutex_unlock(&mu);
	if ((t = devctl(e, c, "THREAD", "create", "session", NULL))) {
		free(t);
		return;
	}
	LOG("no thread for a session of type %d\n", type);
	pthread_mutex_lock(&mu);
	for (q = &queue; *q && *q != r; q = &(*q)->next)
		;
	if (*q) {
		*q = r->next;
		sessions--;
		free(r->data);
		free(r);
	}
	pthread_mutex_unlock(&mu);
}

FACADE(void, doRunThreadNative)(JNIEnv *e, jclass c, jbyteArray data)
{
	struct req *r;
	pthread_mutex_lock(&run_mu);
	pthread_mutex_lock(&mu);
	if ((r = queue))
		queue = r->next;
	pthread_mutex_unlock(&mu);
	if (r) {
		session(e, c, r->type, r->data);
		free(r->data);
		free(r);
	}
	pthread_mutex_unlock(&run_mu);
}

FACADE(void, doPostEventNative)(JNIEnv *e, jclass c, jint type, jbyteArray data)
{
	char *d = cb(e, data, NULL);
	pthread_mutex_lock(&mu);
	if (type == 1 || type == 2) {
		if (sessions)
			ev_abort = type;
	} else if (token[0] && (!d || !strcmp(d, token))) {
		if (type == 3)
			ev_cancel_dl = 1;
		else if (type == 4 || type == 5)
			ev_paused = type == 4;
	}
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mu);
	free(d);
}

FACADE(jbyteArray, doGetCancelCallbackNative)(JNIEnv *e, jclass c)
{
	char t[sizeof token];
	pthread_mutex_lock(&mu);
	memcpy(t, token, sizeof t);
	pthread_mutex_unlock(&mu);
	return t[0] ? jb(e, t, strlen(t)) : NULL;
}

FACADE(jboolean, doCheckDeviceInitedFotaNative)(JNIEnv *e, jclass c)
{
	char *v = tv(FLASH "Ext/CheckPending");
	jboolean r;
	pthread_mutex_lock(&mu);
	r = inited && !fumo.n && !strcmp(v, "true");
	pthread_mutex_unlock(&mu);
	free(v);
	return r;
}

FACADE(jstring, doMtreeGetNative)(JNIEnv *e, jclass c, jstring path)
{
	char *p = cs(e, path), *v = tree_get(e, c, p);
	jstring r = js(e, v);
	free(p);
	free(v);
	return r;
}

static jint tree_call(JNIEnv *e, jclass c, const char *cmd, jstring path, jstring val)
{
	char *p = cs(e, path), *v = cs(e, val);
	jint r = tree_op(e, c, cmd, p, v);
	free(p);
	free(v);
	return r;
}

FACADE(jint, doMtreeSetNative)(JNIEnv *e, jclass c, jstring path, jstring value, jint format, jboolean leaf)
{
	return tree_call(e, c, "Replace", path, value);
}

FACADE(jint, doMtreeExecNative)(JNIEnv *e, jclass c, jstring path, jstring param)
{
	return tree_call(e, c, "Exec", path, param);
}

FACADE(jint, doMtreeDeleteNative)(JNIEnv *e, jclass c, jstring path)
{
	return tree_call(e, c, "Delete", path, NULL);
}

FACADE(jstring, doGetBuildInfoNative)(JNIEnv *e, jclass c)
{
	return js(e, "dme_main stand-in (stubs/dme/dme_main.c)");
}

/* WbxmlParser natives: OMA client provisioning tables for kxml2, indexed from token 5 */
#define V(t) [((t) & 0x7f) - 5]
static const char *const cp_tag0[] = { "wap-provisioningdoc", "characteristic", "parm" };
static const char *const cp_tag1[] = { NULL, "characteristic", "parm" };
static const char *const cp_attr0[0x5c - 5] = {
	"name", "value", "name=NAME", "name=NAP-ADDRESS", "name=NAP-ADDRTYPE", "name=CALLTYPE",
	"name=VALIDUNTIL", "name=AUTHTYPE", "name=AUTHNAME", "name=AUTHSECRET", "name=LINGER",
	"name=BEARER", "name=NAPID", "name=COUNTRY", "name=NETWORK", "name=INTERNET", "name=PROXY-ID",
	"name=PROXY-PROVIDER-ID", "name=DOMAIN", "name=PROVURL", "name=PXAUTH-TYPE", "name=PXAUTH-ID",
	"name=PXAUTH-PW", "name=STARTPAGE", "name=BASAUTH-ID", "name=BASAUTH-PW", "name=PUSHENABLED",
	"name=PXADDR", "name=PXADDRTYPE", "name=TO-NAPID", "name=PORTNBR", "name=SERVICE",
	"name=LINKSPEED", "name=DNLINKSPEED", "name=LOCAL-ADDR", "name=LOCAL-ADDRTYPE",
	"name=CONTEXT-ALLOW", "name=TRUST", "name=MASTER", "name=SID", "name=SOC", "name=WSP-VERSION",
	"name=PHYSICAL-PROXY-ID", "name=CLIENT-ID", "name=DELIVERY-ERR-SDU", "name=DELIVERY-ORDER",
	"name=TRAFFIC-CLASS", "name=MAX-SDU-SIZE", "name=MAX-BITRATE-UPLINK", "name=MAX-BITRATE-DNLINK",
	"name=RESIDUAL-BER", "name=SDU-ERROR-RATIO", "name=TRAFFIC-HANDL-PRIO", "name=TRANSFER-DELAY",
	"name=GUARANTEED-BITRATE-UPLINK", "name=GUARANTEED-BITRATE-DNLINK", "name=PXADDR-FQDN",
	"name=PROXY-PW", "name=PPGAUTH-TYPE",
	[0x45 - 5] = "version", "version=1.0", "name=PULLENABLED", "name=DNS-ADDR", "name=MAX-NUM-RETRY",
	"name=FIRST-RETRY-TIMEOUT", "name=REREG-THRESHOLD", "name=T-BIT",
	[0x4e - 5] = "name=AUTH-ENTITY", "name=SPI", "type", "type=PXLOGICAL", "type=PXPHYSICAL",
	"type=PORT", "type=VALIDITY", "type=NAPDEF", "type=BOOTSTRAP", "type=VENDORCONFIG",
	"type=CLIENTIDENTITY", "type=PXAUTHINFO", "type=NAPAUTHINFO", "type=ACCESS"
};
static const char *const cp_attr1[0x5a - 5] = {
	"name", "value", "name=NAME", [0x14 - 5] = "name=INTERNET", [0x1c - 5] = "name=STARTPAGE",
	[0x22 - 5] = "name=TO-NAPID", "name=PORTNBR", "name=SERVICE",
	[0x2e - 5] = "name=AACCEPT", "name=AAUTHDATA", "name=AAUTHLEVEL", "name=AAUTHNAME",
	"name=AAUTHSECRET", "name=AAUTHTYPE", "name=ADDR", "name=ADDRTYPE", "name=APPID",
	"name=APROTOCOL", "name=PROVIDER-ID", "name=TO-PROXY", "name=URI", "name=RULE",
	[0x50 - 5] = "type", [0x53 - 5] = "type=PORT", [0x55 - 5] = "type=APPLICATION", "type=APPADDR",
	"type=APPAUTH", "type=CLIENTIDENTITY", "type=RESOURCE"
};
static const char *const cp_val0[0xe2 - 0x85] = {
	"IPV4", "IPV6", "E164", "ALPHA", "APN", "SCODE", "TETRA-ITSI", "MAN", "APPSRV", "OBEX",
	V(0x90) = "ANALOG-MODEM", "V.120", "V.110", "X.31", "BIT-TRANSPARENT",
	"DIRECT-ASYNCHRONOUS-DATA-SERVICE",
	V(0x9a) = "PAP", "CHAP", "HTTP-BASIC", "HTTP-DIGEST", "WTLS-SS", "MD5",
	V(0xa2) = "GSM-USSD", "GSM-SMS", "ANSI-136-GUTS", "IS-95-CDMA-SMS", "IS-95-CDMA-CSD",
	"IS-95-CDMA-PACKET", "ANSI-136-CSD", "ANSI-136-GPRS", "GSM-CSD", "GSM-GPRS", "AMPS-CDPD",
	"PDC-CSD", "PDC-PACKET", "IDEN-SMS", "IDEN-CSD", "IDEN-PACKET", "FLEX/REFLEX", "PHS-SMS",
	"PHS-CSD", "TETRA-SDS", "TETRA-PACKET", "ANSI-136-GHOST", "MOBITEX-MPAK",
	"CDMA2000-1X-SIMPLE-IP", "CDMA2000-1X-MOBILE-IP",
	V(0xc5) = "AUTOBAUDING",
	V(0xca) = "CL-WSP", "CO-WSP", "CL-SEC-WSP", "CO-SEC-WSP", "CL-SEC-WTA", "CO-SEC-WTA",
	"OTA-HTTP-TO", "OTA-HTTP-TLS-TO", "OTA-HTTP-PO", "OTA-HTTP-TLS-PO",
	V(0xe0) = "AAA", "HA"
};
static const char *const cp_val1[0x94 - 0x85] = {
	V(0x86) = "IPV6", "E164", "ALPHA", V(0x8d) = "APPSRV", "OBEX",
	V(0x90) = ",", "HTTP-", "BASIC", "DIGEST"
};

#define PARSER(ret, name) JNIEXPORT ret JNICALL Java_com_zenvolio_innodme_wbxml_WbxmlParser_##name
#define N(t) (int)(sizeof(t) / sizeof *(t))

PARSER(void, initializeNative)(JNIEnv *e, jclass c)
{
	if (!(*e)->FindClass(e, "org/kxml2/wap/WbxmlParser") && jfail(e))
		LOG("kxml2 is missing: WBXML can't be parsed\n");
}

/* the parse state lives in a kxml2 object the GC reclaims: a handle only numbers a parse */
PARSER(jint, createNative)(JNIEnv *e, jobject self)
{
	jint h;
	pthread_mutex_lock(&mu);
	h = ++counter;
	pthread_mutex_unlock(&mu);
	return h;
}

PARSER(void, releaseNative)(JNIEnv *e, jobject self, jint handle)
{
}

/* a setter of the parser called with one table; answers an exception */
static int table(JNIEnv *e, jobject p, jclass pc, const char *setter, int page, const char *const *t, int n)
{
	jobjectArray a;
	int i;
	if ((*e)->PushLocalFrame(e, n + 8))
		return 1;
	a = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/String"), NULL);
	for (i = 0; a && i < n; i++)
		(*e)->SetObjectArrayElement(e, a, i, js(e, t[i]));
	(*e)->CallVoidMethod(e, p, (*e)->GetMethodID(e, pc, setter, "(I[Ljava/lang/String;)V"), page, a);
	(*e)->PopLocalFrame(e, NULL);
	return (*e)->ExceptionCheck(e);
}

#define OK(x) ((x), !(*e)->ExceptionCheck(e))

PARSER(void, parseNative)(JNIEnv *e, jobject self, jint handle, jbyteArray data, jint len)
{
	jclass pc = (*e)->FindClass(e, "org/kxml2/wap/WbxmlParser"), sc, bc, oc;
	jmethodID next, name, count, aname, aval, text, bytes, start, chars, end;
	jobject p, in, t = NULL, s;
	jobjectArray names, vals;
	jstring utf8;
	int ev = 0, i, k = 0;
	if (!pc || !OK(p = (*e)->NewObject(e, pc, (*e)->GetMethodID(e, pc, "<init>", "()V")))
			|| table(e, p, pc, "setTagTable", 0, cp_tag0, N(cp_tag0))
			|| table(e, p, pc, "setTagTable", 1, cp_tag1, N(cp_tag1))
			|| table(e, p, pc, "setAttrStartTable", 0, cp_attr0, N(cp_attr0))
			|| table(e, p, pc, "setAttrStartTable", 1, cp_attr1, N(cp_attr1))
			|| table(e, p, pc, "setAttrValueTable", 0, cp_val0, N(cp_val0))
			|| table(e, p, pc, "setAttrValueTable", 1, cp_val1, N(cp_val1)))
		return;
	bc = (*e)->FindClass(e, "java/io/ByteArrayInputStream");
	in = (*e)->NewObject(e, bc, (*e)->GetMethodID(e, bc, "<init>", "([BII)V"), data, 0, len);
	if (!OK((*e)->CallVoidMethod(e, p, (*e)->GetMethodID(e, pc, "setInput", "(Ljava/io/InputStream;Ljava/lang/String;)V"), in, NULL)))
		return;
	sc = (*e)->FindClass(e, "java/lang/String");
	oc = (*e)->GetObjectClass(e, self);
	utf8 = (*e)->NewStringUTF(e, "UTF-8");
	next = (*e)->GetMethodID(e, pc, "next", "()I");
	name = (*e)->GetMethodID(e, pc, "getName", "()Ljava/lang/String;");
	count = (*e)->GetMethodID(e, pc, "getAttributeCount", "()I");
	aname = (*e)->GetMethodID(e, pc, "getAttributeName", "(I)Ljava/lang/String;");
	aval = (*e)->GetMethodID(e, pc, "getAttributeValue", "(I)Ljava/lang/String;");
	text = (*e)->GetMethodID(e, pc, "getText", "()Ljava/lang/String;");
	bytes = (*e)->GetMethodID(e, sc, "getBytes", "(Ljava/lang/String;)[B");
	start = (*e)->GetMethodID(e, oc, "startElement", "(Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)V");
	chars = (*e)->GetMethodID(e, oc, "characters", "([B)V");
	end = (*e)->GetMethodID(e, oc, "endElement", "(Ljava/lang/String;)V");
	/* each event's calls stop at the first exception, which parse() then throws */
	while (!(*e)->ExceptionCheck(e) && OK(ev = (*e)->CallIntMethod(e, p, next)) && ev != 1
			&& !(*e)->PushLocalFrame(e, 16)) {
		if (ev == 2 && OK(k = (*e)->CallIntMethod(e, p, count))) {
			names = (*e)->NewObjectArray(e, k, sc, NULL);
			vals = (*e)->NewObjectArray(e, k, sc, NULL);
			for (i = 0; names && vals && i < k && OK(s = (*e)->CallObjectMethod(e, p, aname, i)); i++) {
				(*e)->SetObjectArrayElement(e, names, i, s);
				if (OK(s = (*e)->CallObjectMethod(e, p, aval, i)))
					(*e)->SetObjectArrayElement(e, vals, i, s);
			}
			if (names && vals && !(*e)->ExceptionCheck(e) && OK(s = (*e)->CallObjectMethod(e, p, name)))
				(*e)->CallVoidMethod(e, self, start, s, names, vals);
		} else if (ev == 3 && OK(s = (*e)->CallObjectMethod(e, p, name)))
			(*e)->CallVoidMethod(e, self, end, s);
		else if (ev == 4 && OK(t = (*e)->CallObjectMethod(e, p, text)) && t && OK(s = (*e)->CallObjectMethod(e, t, bytes, utf8)))
			(*e)->CallVoidMethod(e, self, chars, s);
		(*e)->PopLocalFrame(e, NULL);
	}
}
