/*
 * Stand-in for the app's native engine and for the HMI panels it talks to; neither can be had
 * here. It implements the JNI entry points that class Native declares, working from files:
 * the panels on the network are the lines of a text file (system property hmi.list, by default
 * stubs/hmi/hmi.txt: "name model ip port password project [menu]"), and a panel's project is a
 * text file of drawing commands ("panel W H", then pixel/line/rect/gradient/pie/bitmap/tbitmap/
 * origin lines) that the drawing thread replays through PainterProvider each frame.
 */
#include <jni.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_PANELS	64
#define WORD_LEN	128

typedef struct {
	char name[WORD_LEN], model[WORD_LEN], ip[WORD_LEN], pwd[WORD_LEN];
	char project[PATH_MAX];
	int port, menu;
} Panel;

enum { OP_PIXEL, OP_LINE, OP_RECT, OP_GRADIENT, OP_PIE, OP_BITMAP, OP_TBITMAP, OP_ORIGIN };

/* name, decimal arguments, then colour arguments (bitmaps add w*h colours after those), and the
   PainterProvider method that draws it */
static const struct { const char *name; int dec, hex; const char *method, *sig; } s_ops[] = {
	{ "pixel", 2, 1, "DrawPixel", "(III)V" }, { "line", 4, 1, "DrawLine", "(IIIII)V" },
	{ "rect", 4, 1, "FillRect", "(IIIII)V" }, { "gradient", 4, 2, "FillGradientRect", "(IIIIII)V" },
	{ "pie", 6, 1, "DrawPie", "(IIIIIII)V" }, { "bitmap", 4, 0, "DrawBitmap", "(IIIIII[I)V" },
	{ "tbitmap", 4, 1, "DrawTransparentBitmap", "(IIIIIII[I)V" },
	{ "origin", 2, 0, "SetCanvasOrigin", "(II)V" },
};

typedef struct { int op, n; jint *args; } Cmd;

static Panel s_conn;			/* the connected panel */
static int s_connected;
static int s_linkDown;			/* set when the panel left the list, until a reconnect succeeds */
static char s_copy[PATH_MAX];	/* the uploaded copy of its project */

static volatile int s_upTotal, s_upProgress, s_upErr;
static volatile int s_parseTotal, s_parseProgress;

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static Cmd *s_cmds;
static int s_cmdCount;
static volatile int s_period = 33;
static volatile int s_down, s_x, s_y;

static JavaVM *s_vm;
static jclass s_painter;
static pthread_t s_thread;
static volatile int s_running, s_started;

/* Reads the panel list into panels; returns the count, or -1 when the list cannot be read. */
static int read_list(JNIEnv *env, Panel *panels)
{
	char path[PATH_MAX], dir[PATH_MAX], line[4096], proj[PATH_MAX], last[WORD_LEN];
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring js = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
			(*env)->NewStringUTF(env, "hmi.list"), (*env)->NewStringUTF(env, "stubs/hmi/hmi.txt"));
	const char *s = (*env)->GetStringUTFChars(env, js, NULL);
	snprintf(path, sizeof(path), "%s", s);
	(*env)->ReleaseStringUTFChars(env, js, s);

	snprintf(dir, sizeof(dir), "%s", path);
	char *slash = strrchr(dir, '/');
	if (slash)
		slash[1] = 0;
	else
		dir[0] = 0;

	FILE *f = fopen(path, "r");
	if (!f)
		return -1;
	int n = 0;
	while (n < MAX_PANELS && fgets(line, sizeof(line), f)) {
		Panel *p = &panels[n];
		char *start = line + strspn(line, " \t");
		if (*start == '#' || *start == '\n' || *start == 0)
			continue;
		last[0] = 0;
		int words = sscanf(start, "%127s %127s %127s %d %127s %4095s %127s", p->name, p->model,
				p->ip, &p->port, p->pwd, proj, last);
		if (words < 6)
			continue;
		p->menu = strcmp(last, "menu") == 0;
		if (proj[0] == '/')
			snprintf(p->project, sizeof(p->project), "%s", proj);
		else
			snprintf(p->project, sizeof(p->project), "%s%s", dir, proj);
		n++;
	}
	fclose(f);
	return n;
}

/* Looks the panel at ip and port up in the list as it is now; 1 when found. */
static int find_panel(JNIEnv *env, const char *ip, int port, Panel *out)
{
	Panel panels[MAX_PANELS];
	int n = read_list(env, panels);
	for (int i = 0; i < n; i++) {
		if (strcmp(panels[i].ip, ip) == 0 && panels[i].port == port) {
			*out = panels[i];
			return 1;
		}
	}
	return 0;
}

static int same_file(const char *a, const char *b)
{
	FILE *fa = fopen(a, "rb"), *fb = fopen(b, "rb");
	int same = fa && fb;
	while (same) {
		int ca = fgetc(fa), cb = fgetc(fb);
		same = ca == cb;
		if (ca == EOF)
			break;
	}
	if (fa)
		fclose(fa);
	if (fb)
		fclose(fb);
	return same;
}

static void free_cmds(Cmd *cmds, int count)
{
	for (int i = 0; i < count; i++)
		free(cmds[i].args);
	free(cmds);
}

/* Parses one command line into cmd; 0, or -2 for bad arguments, -4 for an unknown command. */
static int parse_cmd(char *line, Cmd *cmd)
{
	char *save, *end, *word = strtok_r(line, " \t\r\n", &save);
	int op = -1, n = 0, cap = 16;
	for (int i = 0; i < (int) (sizeof(s_ops) / sizeof(s_ops[0])); i++)
		if (strcmp(word, s_ops[i].name) == 0)
			op = i;
	if (op < 0)
		return -4;

	/* at least 16 entries, so that draw_cmd may hand on unused ones */
	jint *args = malloc(sizeof(jint) * cap);
	while ((word = strtok_r(NULL, " \t\r\n", &save)) != NULL) {
		if (n == cap)
			args = realloc(args, sizeof(jint) * (cap *= 2));
		args[n] = n < s_ops[op].dec ? (jint) strtol(word, &end, 10) : (jint) strtoul(word, &end, 16);
		if (*end != 0) {
			free(args);
			return -2;
		}
		n++;
	}
	long long want = s_ops[op].dec + s_ops[op].hex;
	if ((op == OP_BITMAP || op == OP_TBITMAP) && n >= 4)
		want = (args[2] <= 0 || args[3] <= 0) ? -1 : want + (long long) args[2] * args[3];
	if (n != want) {
		free(args);
		return -2;
	}
	cmd->op = op;
	cmd->n = n;
	cmd->args = args;
	return 0;
}

static void check(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void draw_cmd(JNIEnv *env, Cmd *c)
{
	jint *a = c->args;
	jmethodID m = (*env)->GetStaticMethodID(env, s_painter, s_ops[c->op].method, s_ops[c->op].sig);
	if (c->op != OP_BITMAP && c->op != OP_TBITMAP) {
		(*env)->CallStaticVoidMethod(env, s_painter, m, a[0], a[1], a[2], a[3], a[4], a[5], a[6]);
	} else {
		int first = c->op == OP_TBITMAP ? 5 : 4, count = a[2] * a[3];
		jintArray colors = (*env)->NewIntArray(env, count);
		(*env)->SetIntArrayRegion(env, colors, 0, count, a + first);
		if (c->op == OP_BITMAP)
			(*env)->CallStaticVoidMethod(env, s_painter, m, a[2], a[3], a[0], a[1], a[2], a[3],
					colors);
		else
			(*env)->CallStaticVoidMethod(env, s_painter, m, a[2], a[3], a[0], a[1], a[2], a[3],
					a[4], colors);
		(*env)->DeleteLocalRef(env, colors);
	}
	check(env);
}

static void *draw_thread(void *arg)
{
	JNIEnv *env;
	(*s_vm)->AttachCurrentThread(s_vm, (void **) &env, NULL);
	jmethodID begin = (*env)->GetStaticMethodID(env, s_painter, "BeginPaint", "()Z");
	jmethodID end = (*env)->GetStaticMethodID(env, s_painter, "EndPaint", "()V");
	jmethodID save = (*env)->GetStaticMethodID(env, s_painter, "SaveCanvas", "(I)I");
	jmethodID restore = (*env)->GetStaticMethodID(env, s_painter, "RestoreCanvas", "(I)V");
	jmethodID xor = (*env)->GetStaticMethodID(env, s_painter, "XorRect", "(IIIII)V");
	while (s_running) {
		if ((*env)->CallStaticBooleanMethod(env, s_painter, begin)) {
			pthread_mutex_lock(&s_lock);
			jint count = (*env)->CallStaticIntMethod(env, s_painter, save, 0x1f);
			for (int i = 0; i < s_cmdCount; i++)
				draw_cmd(env, &s_cmds[i]);
			(*env)->CallStaticVoidMethod(env, s_painter, restore, count);
			pthread_mutex_unlock(&s_lock);
			if (s_down)
				(*env)->CallStaticVoidMethod(env, s_painter, xor, s_x - 8, s_y - 8, s_x + 8,
						s_y + 8, (jint) 0xffffffff);
			(*env)->CallStaticVoidMethod(env, s_painter, end);
		}
		check(env);
		usleep(1000 * (s_period > 0 ? s_period : 1));
	}
	(*s_vm)->DetachCurrentThread(s_vm);
	return NULL;
}

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_cynorix_remotemobile_Native_##name

JNI(jobjectArray, jniSearchHMI)(JNIEnv *env, jclass cls)
{
	Panel panels[MAX_PANELS];
	char port[16];
	int n = read_list(env, panels);
	if (n <= 0)
		return NULL;
	jobjectArray list = (*env)->NewObjectArray(env, n * 4,
			(*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < n; i++) {
		snprintf(port, sizeof(port), "%d", panels[i].port);
		const char *fields[] = { panels[i].name, panels[i].model, panels[i].ip, port };
		for (int j = 0; j < 4; j++)
			(*env)->SetObjectArrayElement(env, list, i * 4 + j, (*env)->NewStringUTF(env, fields[j]));
	}
	return list;
}

JNI(jboolean, jniUpload)(JNIEnv *env, jclass cls, jstring jip, jint port, jstring jdir, jstring jpwd)
{
	Panel p;
	char buf[4096];
	const char *ip = (*env)->GetStringUTFChars(env, jip, NULL);
	const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
	const char *pwd = (*env)->GetStringUTFChars(env, jpwd, NULL);
	s_upTotal = s_upProgress = 0;

	if (!find_panel(env, ip, port, &p)) {
		s_upErr = 104;
	} else if (strcmp(p.pwd, pwd) != 0) {
		s_upErr = 108;
	} else {
		snprintf(s_copy, sizeof(s_copy), "%s/project", dir);
		FILE *in = fopen(p.project, "rb");
		FILE *out = in ? fopen(s_copy, "wb") : NULL;
		s_upErr = out ? 0 : 109;
		if (out) {
			fseek(in, 0, SEEK_END);
			s_upTotal = (int) ftell(in);
			rewind(in);
			size_t got;
			while ((got = fread(buf, 1, sizeof(buf), in)) > 0) {
				if (fwrite(buf, 1, got, out) != got)
					s_upErr = 109;
				s_upProgress += (int) got;
			}
			if (fclose(out) != 0)
				s_upErr = 109;
		}
		if (in)
			fclose(in);
		if (s_upErr == 0) {
			s_conn = p;
			s_connected = 1;
			s_linkDown = 0;
		}
	}
	(*env)->ReleaseStringUTFChars(env, jip, ip);
	(*env)->ReleaseStringUTFChars(env, jdir, dir);
	(*env)->ReleaseStringUTFChars(env, jpwd, pwd);
	return s_upErr == 0;
}

JNI(jint, jniGetUploadProgress)(JNIEnv *env, jclass cls) { return s_upProgress; }
JNI(jint, jniGetUploadTotal)(JNIEnv *env, jclass cls) { return s_upTotal; }
JNI(jint, jniGetUploadErrMsg)(JNIEnv *env, jclass cls) { return s_upErr; }
JNI(jint, jniGetParsingProgress)(JNIEnv *env, jclass cls) { return s_parseProgress; }
JNI(jint, jniGetParsingTotal)(JNIEnv *env, jclass cls) { return s_parseTotal; }

JNI(jint, jniViewParsePreInit)(JNIEnv *env, jclass cls, jobject assets)
{
	s_parseTotal = s_parseProgress = 0;
	return assets == NULL ? -1 : 0;
}

JNI(jint, jniViewParseInit)(JNIEnv *env, jclass cls, jobject jw, jobject jh)
{
	FILE *f = s_connected ? fopen(s_copy, "r") : NULL;
	if (!f)
		return -1;
	if (jw == NULL || jh == NULL) {
		fclose(f);
		return -2;
	}
	fseek(f, 0, SEEK_END);
	s_parseTotal = (int) ftell(f);
	rewind(f);

	char *line = NULL, word[16];
	size_t len = 0;
	ssize_t got;
	int w = 0, h = 0, ret = 0, count = 0, cap = 16;
	Cmd *cmds = malloc(sizeof(Cmd) * cap);
	if ((got = getline(&line, &len, f)) < 0 || sscanf(line, "%15s %d %d", word, &w, &h) != 3
			|| strcmp(word, "panel") != 0 || w < 1 || w > 65535 || h < 1 || h > 65535)
		ret = -2;
	if (ret == 0)
		s_parseProgress += (int) got;
	while (ret == 0 && (got = getline(&line, &len, f)) >= 0) {
		s_parseProgress += (int) got;
		if (line[strspn(line, " \t\r\n")] == 0)
			continue;
		if (count == cap)
			cmds = realloc(cmds, sizeof(Cmd) * (cap *= 2));
		if ((ret = parse_cmd(line, &cmds[count])) == 0)
			count++;
	}
	free(line);
	fclose(f);
	if (ret != 0) {
		free_cmds(cmds, count);
		return ret;
	}

	pthread_mutex_lock(&s_lock);
	free_cmds(s_cmds, s_cmdCount);
	s_cmds = cmds;
	s_cmdCount = count;
	pthread_mutex_unlock(&s_lock);

	jfieldID value = (*env)->GetFieldID(env, (*env)->FindClass(env, "java/lang/Integer"), "value", "I");
	(*env)->SetIntField(env, jw, value, w);
	(*env)->SetIntField(env, jh, value, h);
	return 0;
}

JNI(void, jniViewParsePostInit)(JNIEnv *env, jclass cls, jint refresh)
{
	s_period = refresh;
}

JNI(void, jniThreadCtrl)(JNIEnv *env, jclass cls, jbyte type, jboolean run)
{
	if (type != 0x01)
		return;
	if (run && !s_started) {
		(*env)->GetJavaVM(env, &s_vm);
		if (s_painter == NULL)
			s_painter = (*env)->NewGlobalRef(env,
					(*env)->FindClass(env, "com/cynorix/remotemobile/PainterProvider"));
		s_running = 1;
		s_started = pthread_create(&s_thread, NULL, draw_thread, NULL) == 0;
	} else if (!run && s_started) {
		s_running = 0;
		pthread_join(s_thread, NULL);
		s_started = 0;
	}
}

JNI(jint, jniMsgPost)(JNIEnv *env, jclass cls, jint msg, jint wParam, jint lParam)
{
	s_x = lParam & 0xffff;
	s_y = lParam >> 16;
	if (msg == 1)
		s_down = 1;
	else if (msg == 2)
		s_down = 0;
	return 0;
}

JNI(jboolean, jniIsCalibrateWin)(JNIEnv *env, jclass cls)
{
	Panel p;
	return s_connected && find_panel(env, s_conn.ip, s_conn.port, &p) && p.menu;
}

JNI(jboolean, jniIsFailConnect)(JNIEnv *env, jclass cls)
{
	Panel p;
	if (s_connected && !find_panel(env, s_conn.ip, s_conn.port, &p))
		s_linkDown = 1;
	return s_connected && s_linkDown;
}

JNI(jint, jniReconnecting)(JNIEnv *env, jclass cls)
{
	Panel p;
	if (!find_panel(env, s_conn.ip, s_conn.port, &p))
		return -1;
	if (!same_file(p.project, s_copy))
		return -2;
	s_linkDown = 0;
	return 0;
}

JNI(void, jniDisconnect)(JNIEnv *env, jclass cls)
{
	s_connected = 0;
}
