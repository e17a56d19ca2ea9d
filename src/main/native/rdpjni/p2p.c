/*
 * rdpjni: the EzConnect (P2P) natives of com.fenreto.rdplib.p2pprovider, XMPP handed on to
 * libstrophe (TLS, SASL).
 * - P2pProvider: connect signs in as login@server (or the JID the login names) with the resource
 *   clientId and sends its presence; state 2 when signed in, 3 with a message when not or when the
 *   link is lost, 0 after disconnect. The user's computers are the account's other resources whose
 *   presence carries <computer xmlns='urn:x-ezconnect' name='NAME' services='rdp vnc'/>: each is
 *   reported as onServerArrival/Update(full JID, resource, NAME, 0x10 RDP | 0x20 VNC) and
 *   onServerDeparture(full JID) when it leaves.
 * - Connection: a XEP-0047 in-band bytestream (iq stanzas) to the account's resource `host`, its
 *   open naming the service (port 0 RDP, 1 VNC) in <service xmlns='urn:x-ezconnect' name='rdp'/>.
 *   State 1 when open, 2 on failure or close (end of stream, after the bytes received are read).
 *   streamRead hands on up to size bytes as soon as there are any; streamWrite reports once the
 *   peer acknowledged every block.
 * - ConnectionProbe: a plain TCP connect to host:port, onConnected or onClosed(errno).
 * Each signed-in provider has one thread running libstrophe; the Java threads leave it work under
 * the one lock of these natives, and every callback into Java is made after that lock is released.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <strophe.h>

#define NS_EZ "urn:x-ezconnect"
#define NS_IBB "http://jabber.org/protocol/ibb"
#define BLOCK_SIZE 16384

typedef struct Session Session;

typedef struct Provider
{
	jobject proxy;
	Session* session;
} Provider;

typedef struct Peer
{
	struct Peer* next;
	char* jid;
} Peer;

typedef struct Conn
{
	struct Conn* next;
	jobject proxy;
	Session* session;
	int javaAlive;
	char* host;
	int port;
	char* peer;
	char sid[24];
	char pendingId[32];
	int state; /* 0 new, 1 asked to open, 2 opening, 3 open, 4 closed */
	int reported; /* state 2 told to Java */
	int peerClosed;
	int wantClose;
	unsigned char* rbuf;
	size_t rlen, rcap;
	int readPending;
	unsigned char* wbuf;
	size_t wlen, woff, wblock;
	int recvSeq, sendSeq;
} Conn;

struct Session
{
	Provider* owner;
	jobject proxy;
	int cancelled, stop, signedIn, ended;
	char *server, *jid, *password, *failure;
	int port, ignoreBadCertificate;
	xmpp_log_t log;
	xmpp_ctx_t* ctx;
	xmpp_conn_t* xmpp;
	JNIEnv* env;
	Peer* peers;
	Conn* conns;
	unsigned counter;
};

typedef struct Event
{
	struct Event* next;
	jobject target;
	const char* method;
	const char* signature;
	char *s1, *s2, *s3;
	int i1, i2;
	unsigned char* data;
	int kind; /* 0 (int, String), 1 (String, String, String, int), 2 (String), 3 (byte[], int, int), 4 (int), 5 () */
} Event;

typedef struct Probe
{
	jobject proxy;
	char* host;
	int port;
	int refs;
	int stop;
} Probe;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static JavaVM* vm;
static __thread Session* current;

static char* copy(const char* s)
{
	return s ? strdup(s) : NULL;
}

static char* jstr(JNIEnv* env, jstring s)
{
	const char* c;
	char* r;
	if (!s)
		return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* Queues a callback to `proxy` (called under the lock; fired by fire() after it is released). */
static Event* post(JNIEnv* env, Event** list, jobject proxy, int kind, const char* method)
{
	static const char* signatures[] = { "(ILjava/lang/String;)V", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V",
		"(Ljava/lang/String;)V", "([BII)V", "(I)V", "()V" };
	Event* e = calloc(1, sizeof(Event));
	Event** tail = list;
	e->target = (*env)->NewLocalRef(env, proxy);
	e->kind = kind;
	e->method = method;
	e->signature = signatures[kind];
	while (*tail)
		tail = &(*tail)->next;
	*tail = e;
	return e;
}

static void fire(JNIEnv* env, Event* e)
{
	while (e)
	{
		Event* next = e->next;
		jclass type = (*env)->GetObjectClass(env, e->target);
		jmethodID m = (*env)->GetMethodID(env, type, e->method, e->signature);
		jstring a = e->s1 ? (*env)->NewStringUTF(env, e->s1) : NULL;
		jstring b = e->s2 ? (*env)->NewStringUTF(env, e->s2) : NULL;
		jstring c = e->s3 ? (*env)->NewStringUTF(env, e->s3) : NULL;
		jbyteArray d = NULL;
		if (e->kind == 3 && e->i1 > 0)
		{
			d = (*env)->NewByteArray(env, e->i1);
			(*env)->SetByteArrayRegion(env, d, 0, e->i1, (const jbyte*)e->data);
		}
		if (m)
		{
			switch (e->kind)
			{
			case 0: (*env)->CallVoidMethod(env, e->target, m, e->i1, a); break;
			case 1: (*env)->CallVoidMethod(env, e->target, m, a, b, c, e->i1); break;
			case 2: (*env)->CallVoidMethod(env, e->target, m, a); break;
			case 3: (*env)->CallVoidMethod(env, e->target, m, d, e->i1, e->i2); break;
			case 4: (*env)->CallVoidMethod(env, e->target, m, e->i1); break;
			default: (*env)->CallVoidMethod(env, e->target, m); break;
			}
		}
		if ((*env)->ExceptionCheck(env))
		{
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		if (a) (*env)->DeleteLocalRef(env, a);
		if (b) (*env)->DeleteLocalRef(env, b);
		if (c) (*env)->DeleteLocalRef(env, c);
		if (d) (*env)->DeleteLocalRef(env, d);
		(*env)->DeleteLocalRef(env, type);
		(*env)->DeleteLocalRef(env, e->target);
		free(e->s1);
		free(e->s2);
		free(e->s3);
		free(e->data);
		free(e);
		e = next;
	}
}

static void providerState(Session* s, Event** ev, int code, const char* message)
{
	if (!s->cancelled)
	{
		Event* e = post(s->env, ev, s->proxy, 0, "onStateChanged");
		e->i1 = code;
		e->s1 = copy(message);
	}
}

static void connState(JNIEnv* env, Conn* c, Event** ev, const char* message)
{
	if (!c->reported)
	{
		Event* e = post(env, ev, c->proxy, 0, "onStateChanged");
		e->i1 = 2;
		e->s1 = copy(message);
		c->reported = 1;
	}
}

/* Hands a pending read what has arrived; end of stream once everything is read. */
static void deliver(JNIEnv* env, Conn* c, Event** ev)
{
	if (c->readPending > 0 && c->rlen > 0)
	{
		size_t n = c->rlen < (size_t)c->readPending ? c->rlen : (size_t)c->readPending;
		Event* e = post(env, ev, c->proxy, 3, "onStreamReadResult");
		e->data = malloc(n);
		memcpy(e->data, c->rbuf, n);
		e->i1 = (int)n;
		memmove(c->rbuf, c->rbuf + n, c->rlen - n);
		c->rlen -= n;
		c->readPending = 0;
	}
	if (c->peerClosed && c->rlen == 0)
	{
		c->state = 4;
		connState(env, c, ev, NULL);
	}
}

static void freeConn(JNIEnv* env, Conn* c)
{
	(*env)->DeleteGlobalRef(env, c->proxy);
	free(c->host);
	free(c->peer);
	free(c->rbuf);
	free(c->wbuf);
	free(c);
}

static Conn* connById(Session* s, const char* id)
{
	Conn* c;
	for (c = s->conns; c && id; c = c->next)
		if (strcmp(c->pendingId, id) == 0)
			return c;
	return NULL;
}

static Conn* connBySid(Session* s, const char* sid, const char* from)
{
	Conn* c;
	for (c = s->conns; c && sid && from; c = c->next)
		if (c->peer && strcmp(c->sid, sid) == 0 && strcmp(c->peer, from) == 0)
			return c;
	return NULL;
}

static xmpp_stanza_t* element(xmpp_ctx_t* ctx, const char* name, const char* ns)
{
	xmpp_stanza_t* e = xmpp_stanza_new(ctx);
	xmpp_stanza_set_name(e, name);
	xmpp_stanza_set_ns(e, ns);
	return e;
}

static int onResult(xmpp_conn_t* xmpp, xmpp_stanza_t* stanza, void* userdata);

/* Sends an IBB iq of `name` for the stream; its answer goes to onResult. */
static xmpp_stanza_t* ibb(Session* s, Conn* c, const char* name, int track)
{
	char id[32];
	xmpp_stanza_t* iq;
	xmpp_stanza_t* child = element(s->ctx, name, NS_IBB);
	snprintf(id, sizeof id, "ez%u", ++s->counter);
	iq = xmpp_iq_new(s->ctx, "set", id);
	xmpp_stanza_set_to(iq, c->peer);
	xmpp_stanza_set_attribute(child, "sid", c->sid);
	xmpp_stanza_add_child_ex(iq, child, 0);
	if (track)
	{
		strcpy(c->pendingId, id);
		xmpp_id_handler_add(s->xmpp, onResult, id, s);
	}
	return iq;
}

static void sendBlock(Session* s, Conn* c)
{
	char seq[8];
	xmpp_stanza_t* iq = ibb(s, c, "data", 1);
	xmpp_stanza_t* text = xmpp_stanza_new(s->ctx);
	char* b64;
	c->wblock = c->wlen - c->woff < BLOCK_SIZE ? c->wlen - c->woff : BLOCK_SIZE;
	b64 = xmpp_base64_encode(s->ctx, c->wbuf + c->woff, c->wblock);
	snprintf(seq, sizeof seq, "%d", c->sendSeq);
	c->sendSeq = (c->sendSeq + 1) & 0xffff;
	xmpp_stanza_set_attribute(xmpp_stanza_get_children(iq), "seq", seq);
	xmpp_stanza_set_text(text, b64);
	xmpp_stanza_add_child_ex(xmpp_stanza_get_children(iq), text, 0);
	xmpp_free(s->ctx, b64);
	xmpp_send(s->xmpp, iq);
	xmpp_stanza_release(iq);
}

static void closeStream(Session* s, Conn* c, Event** ev, const char* message)
{
	if (c->state == 3 && !c->peerClosed)
	{
		xmpp_stanza_t* iq = ibb(s, c, "close", 0);
		xmpp_send(s->xmpp, iq);
		xmpp_stanza_release(iq);
	}
	c->state = 4;
	c->pendingId[0] = 0;
	c->readPending = 0;
	if (c->wlen > c->woff)
	{
		post(s->env, ev, c->proxy, 4, "onStreamWriteResult")->i1 = 1;
		c->wlen = c->woff = 0;
	}
	connState(s->env, c, ev, message);
}

/* Answers to the streams' open, data and close requests. */
static int onResult(xmpp_conn_t* xmpp, xmpp_stanza_t* stanza, void* userdata)
{
	Session* s = userdata;
	Event* ev = NULL;
	const char* type = xmpp_stanza_get_type(stanza);
	Conn* c;
	pthread_mutex_lock(&lock);
	c = connById(s, xmpp_stanza_get_id(stanza));
	if (c)
	{
		c->pendingId[0] = 0;
		if (!type || strcmp(type, "result") != 0)
			closeStream(s, c, &ev, c->state == 2 ? "The remote computer did not accept the connection" : "The remote computer ended the connection");
		else if (c->state == 2)
		{
			c->state = 3;
			post(s->env, &ev, c->proxy, 0, "onStateChanged")->i1 = 1;
		}
		else if (c->state == 3 && (c->woff += c->wblock) == c->wlen)
		{
			c->wlen = c->woff = 0;
			post(s->env, &ev, c->proxy, 4, "onStreamWriteResult")->i1 = 0;
		}
		else if (c->state == 3 && !c->peerClosed)
			sendBlock(s, c);
	}
	pthread_mutex_unlock(&lock);
	fire(s->env, ev);
	return 0;
}

/* Data and close from the peer of a stream. */
static int onIbb(xmpp_conn_t* xmpp, xmpp_stanza_t* stanza, void* userdata)
{
	Session* s = userdata;
	Event* ev = NULL;
	xmpp_stanza_t* child = xmpp_stanza_get_children(stanza);
	xmpp_stanza_t* reply;
	Conn* c;
	while (child && !xmpp_stanza_is_tag(child))
		child = xmpp_stanza_get_next(child);
	pthread_mutex_lock(&lock);
	c = child ? connBySid(s, xmpp_stanza_get_attribute(child, "sid"), xmpp_stanza_get_from(stanza)) : NULL;
	if (c && c->state == 3 && !c->peerClosed && strcmp(xmpp_stanza_get_name(child), "data") == 0)
	{
		const char* seq = xmpp_stanza_get_attribute(child, "seq");
		char* text = xmpp_stanza_get_text(child);
		unsigned char* bytes = NULL;
		size_t n = 0;
		if (text)
			xmpp_base64_decode_bin(s->ctx, text, strlen(text), &bytes, &n);
		if (!seq || atoi(seq) != c->recvSeq || (text && *text && !bytes))
		{
			reply = xmpp_stanza_reply_error(stanza, "cancel", "unexpected-request", NULL);
			closeStream(s, c, &ev, "The stream from the remote computer broke");
		}
		else
		{
			c->recvSeq = (c->recvSeq + 1) & 0xffff;
			if (c->rlen + n > c->rcap)
			{
				c->rcap = (c->rlen + n) * 2;
				c->rbuf = realloc(c->rbuf, c->rcap);
			}
			memcpy(c->rbuf + c->rlen, bytes, n);
			c->rlen += n;
			deliver(s->env, c, &ev);
			reply = xmpp_stanza_reply(stanza);
			xmpp_stanza_set_type(reply, "result");
		}
		xmpp_free(s->ctx, text);
		xmpp_free(s->ctx, bytes);
	}
	else if (c && strcmp(xmpp_stanza_get_name(child), "close") == 0)
	{
		c->peerClosed = 1;
		if (c->wlen > c->woff)
		{
			post(s->env, &ev, c->proxy, 4, "onStreamWriteResult")->i1 = 1;
			c->wlen = c->woff = 0;
		}
		deliver(s->env, c, &ev);
		reply = xmpp_stanza_reply(stanza);
		xmpp_stanza_set_type(reply, "result");
	}
	else
		reply = xmpp_stanza_reply_error(stanza, "cancel", "item-not-found", NULL);
	pthread_mutex_unlock(&lock);
	xmpp_send(xmpp, reply);
	xmpp_stanza_release(reply);
	fire(s->env, ev);
	return 1;
}

/* Presence of the account's other resources: the computers come and go. */
static int onPresence(xmpp_conn_t* xmpp, xmpp_stanza_t* stanza, void* userdata)
{
	Session* s = userdata;
	Event* ev = NULL;
	const char* from = xmpp_stanza_get_from(stanza);
	const char* type = xmpp_stanza_get_type(stanza);
	const char* self = xmpp_conn_get_bound_jid(xmpp);
	xmpp_stanza_t* computer = xmpp_stanza_get_child_by_name_and_ns(stanza, "computer", NS_EZ);
	char* bare = from ? xmpp_jid_bare(s->ctx, from) : NULL;
	char* own = xmpp_jid_bare(s->ctx, self);
	char* resource = from ? xmpp_jid_resource(s->ctx, from) : NULL;
	Peer** p;
	pthread_mutex_lock(&lock);
	for (p = &s->peers; *p && from && strcmp((*p)->jid, from) != 0; p = &(*p)->next)
		;
	if (!bare || !resource || strcmp(bare, own) != 0 || strcmp(from, self) == 0 || s->cancelled)
		;
	else if (computer && !(type && strcmp(type, "unavailable") == 0))
	{
		const char* name = xmpp_stanza_get_attribute(computer, "name");
		const char* services = xmpp_stanza_get_attribute(computer, "services");
		Event* e = post(s->env, &ev, s->proxy, 1, *p ? "onServerUpdate" : "onServerArrival");
		e->s1 = copy(from);
		e->s2 = copy(resource);
		e->s3 = copy(name ? name : resource);
		e->i1 = (services && strstr(services, "rdp") ? 0x10 : 0) | (services && strstr(services, "vnc") ? 0x20 : 0);
		if (!*p)
		{
			*p = calloc(1, sizeof(Peer));
			(*p)->jid = strdup(from);
		}
	}
	else if (*p)
	{
		Peer* gone = *p;
		Conn* c;
		*p = gone->next;
		for (c = s->conns; c; c = c->next)
			if (c->peer && strcmp(c->peer, from) == 0 && c->state < 4)
				closeStream(s, c, &ev, "The remote computer left");
		post(s->env, &ev, s->proxy, 2, "onServerDeparture")->s1 = strdup(from);
		free(gone->jid);
		free(gone);
	}
	pthread_mutex_unlock(&lock);
	fire(s->env, ev);
	xmpp_free(s->ctx, bare);
	xmpp_free(s->ctx, own);
	xmpp_free(s->ctx, resource);
	return 1;
}

static int onCertificate(const xmpp_tlscert_t* cert, const char* const message)
{
	if (current && !current->failure)
	{
		char text[512];
		snprintf(text, sizeof text, "The certificate of the XMPP server is not trusted: %s", message);
		current->failure = strdup(text);
	}
	return 0;
}

/* libstrophe tells of a refused SASL authentication only in its log. */
static void onLog(void* userdata, xmpp_log_level_t level, const char* area, const char* message)
{
	Session* s = userdata;
	if (level == XMPP_LEVEL_ERROR && strcmp(area, "auth") == 0 && !s->failure)
	{
		char text[512];
		snprintf(text, sizeof text, "The XMPP server %s refused the sign-in of %s: wrong user name or password", s->server, s->jid);
		s->failure = strdup(text);
	}
}

static void onConnection(xmpp_conn_t* xmpp, xmpp_conn_event_t status, int error, xmpp_stream_error_t* streamError,
                         void* userdata)
{
	Session* s = userdata;
	Event* ev = NULL;
	pthread_mutex_lock(&lock);
	if (status == XMPP_CONN_CONNECT)
	{
		xmpp_stanza_t* presence = xmpp_presence_new(s->ctx);
		xmpp_handler_add(xmpp, onPresence, NULL, "presence", NULL, s);
		xmpp_handler_add(xmpp, onIbb, NS_IBB, "iq", "set", s);
		xmpp_send(xmpp, presence);
		xmpp_stanza_release(presence);
		s->signedIn = 1;
		providerState(s, &ev, 2, NULL);
	}
	else if (status == XMPP_CONN_DISCONNECT || status == XMPP_CONN_FAIL)
	{
		char text[512];
		if (s->signedIn)
			snprintf(text, sizeof text, "The connection to the XMPP server %s was lost", s->server);
		else if (s->failure)
			snprintf(text, sizeof text, "%s", s->failure);
		else if (error)
			snprintf(text, sizeof text, "Unable to connect to the XMPP server %s:%d: %s", s->server, s->port, strerror(error));
		else if (streamError && streamError->text)
			snprintf(text, sizeof text, "The XMPP server %s refused the sign-in: %s", s->server, streamError->text);
		else
			snprintf(text, sizeof text, "No secure connection to the XMPP server %s:%d", s->server, s->port);
		if (!s->stop)
			providerState(s, &ev, 3, text);
		s->ended = 1;
	}
	pthread_mutex_unlock(&lock);
	fire(s->env, ev);
}

/* Work the Java threads left for this thread: streams to open, bytes to send, streams to close. */
static void serve(Session* s)
{
	Event* ev = NULL;
	Conn** p;
	pthread_mutex_lock(&lock);
	for (p = &s->conns; *p;)
	{
		Conn* c = *p;
		if (c->state == 1)
		{
			const char* service = c->port == 0 ? "rdp" : c->port == 1 ? "vnc" : NULL;
			char size[8];
			xmpp_stanza_t *iq, *open, *named;
			char* own = xmpp_jid_bare(s->ctx, xmpp_conn_get_bound_jid(s->xmpp));
			c->peer = malloc(strlen(own) + strlen(c->host) + 2);
			sprintf(c->peer, "%s/%s", own, c->host);
			xmpp_free(s->ctx, own);
			snprintf(c->sid, sizeof c->sid, "ez%lx%u", (unsigned long)(uintptr_t)c, ++s->counter);
			if (!service)
				closeStream(s, c, &ev, "Unknown service");
			else
			{
				iq = ibb(s, c, "open", 1);
				open = xmpp_stanza_get_children(iq);
				named = element(s->ctx, "service", NS_EZ);
				snprintf(size, sizeof size, "%d", BLOCK_SIZE);
				xmpp_stanza_set_attribute(open, "block-size", size);
				xmpp_stanza_set_attribute(open, "stanza", "iq");
				xmpp_stanza_set_attribute(named, "name", service);
				xmpp_stanza_add_child_ex(open, named, 0);
				xmpp_send(s->xmpp, iq);
				xmpp_stanza_release(iq);
				c->state = 2;
			}
		}
		if (c->wantClose && c->state < 4)
			closeStream(s, c, &ev, NULL);
		else if (c->state == 3 && !c->pendingId[0] && c->wlen > c->woff && !c->peerClosed)
			sendBlock(s, c);
		if (!c->javaAlive && c->state == 4)
		{
			*p = c->next;
			freeConn(s->env, c);
		}
		else
			p = &c->next;
	}
	pthread_mutex_unlock(&lock);
	fire(s->env, ev);
}

static void* run(void* arg)
{
	Session* s = arg;
	JNIEnv* env;
	Event* ev = NULL;
	Conn* c;
	char* resource;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void**)&env, NULL);
	s->env = env;
	current = s;
	s->log.handler = onLog;
	s->log.userdata = s;
	s->ctx = xmpp_ctx_new(NULL, &s->log);
	s->xmpp = xmpp_conn_new(s->ctx);
	xmpp_conn_set_flags(s->xmpp, XMPP_CONN_FLAG_MANDATORY_TLS | (s->ignoreBadCertificate ? XMPP_CONN_FLAG_TRUST_TLS : 0));
	xmpp_conn_set_certfail_handler(s->xmpp, onCertificate);
	resource = strchr(s->jid, '/');
	xmpp_conn_set_jid(s->xmpp, s->jid);
	xmpp_conn_set_pass(s->xmpp, s->password);
	if (resource)
		*resource = 0;
	if (xmpp_connect_client(s->xmpp, s->server, s->port, onConnection, s) != XMPP_EOK)
	{
		pthread_mutex_lock(&lock);
		providerState(s, &ev, 3, "Unable to connect to the XMPP server");
		s->ended = 1;
		pthread_mutex_unlock(&lock);
		fire(env, ev);
	}
	while (!s->ended)
	{
		int stop;
		pthread_mutex_lock(&lock);
		stop = s->stop;
		pthread_mutex_unlock(&lock);
		if (stop)
			break;
		serve(s);
		xmpp_run_once(s->ctx, 2);
	}
	pthread_mutex_lock(&lock);
	s->stop = 1;
	for (c = s->conns; c; c = c->next)
		if (c->state < 4)
			closeStream(s, c, &ev, "The connection to the XMPP server is closed");
	pthread_mutex_unlock(&lock);
	fire(env, ev);
	if (!s->ended)
	{
		int i;
		xmpp_disconnect(s->xmpp);
		for (i = 0; i < 100 && !s->ended; i++)
			xmpp_run_once(s->ctx, 10);
	}
	xmpp_conn_release(s->xmpp);
	xmpp_ctx_free(s->ctx);
	pthread_mutex_lock(&lock);
	if (s->owner)
		s->owner->session = NULL;
	while (s->conns)
	{
		c = s->conns;
		s->conns = c->next;
		c->session = NULL;
		if (!c->javaAlive)
			freeConn(env, c);
	}
	pthread_mutex_unlock(&lock);
	while (s->peers)
	{
		Peer* p = s->peers;
		s->peers = p->next;
		free(p->jid);
		free(p);
	}
	(*env)->DeleteGlobalRef(env, s->proxy);
	free(s->server);
	free(s->jid);
	free(s->password);
	free(s->failure);
	free(s);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void init(void)
{
	xmpp_initialize();
}

/* Ends the provider's sign-in; its thread closes the streams and frees it. */
static Session* stopSession(Provider* p)
{
	Session* s = p->session;
	p->session = NULL;
	if (s)
	{
		s->owner = NULL;
		s->cancelled = 1;
		s->stop = 1;
	}
	return s;
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_create(JNIEnv* env, jobject self)
{
	Provider* p = calloc(1, sizeof(Provider));
	jclass type = (*env)->GetObjectClass(env, self);
	jobject proxy = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, type, "createWeakReferenceProxy",
	                                         "()Lcom/fenreto/rdplib/p2pprovider/P2pProvider$WeakReferenceProxy;"));
	(*env)->GetJavaVM(env, &vm);
	pthread_once(&once, init);
	p->proxy = (*env)->NewGlobalRef(env, proxy);
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_destroy(JNIEnv* env, jobject self, jlong handle)
{
	Provider* p = (Provider*)(intptr_t)handle;
	pthread_mutex_lock(&lock);
	stopSession(p);
	pthread_mutex_unlock(&lock);
	(*env)->DeleteGlobalRef(env, p->proxy);
	free(p);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_connect(JNIEnv* env, jobject self, jlong handle,
                                                                            jstring server, jint port, jstring login,
                                                                            jstring password, jstring clientId,
                                                                            jboolean ignoreBadCertificate)
{
	Provider* p = (Provider*)(intptr_t)handle;
	Session* s = calloc(1, sizeof(Session));
	char* user = jstr(env, login);
	char* id = jstr(env, clientId);
	pthread_t thread;
	s->server = jstr(env, server);
	s->password = jstr(env, password);
	s->port = port;
	s->ignoreBadCertificate = ignoreBadCertificate;
	s->proxy = (*env)->NewGlobalRef(env, p->proxy);
	s->jid = malloc(strlen(user ? user : "") + strlen(s->server ? s->server : "") + strlen(id ? id : "") + 3);
	if (user && strchr(user, '@'))
		sprintf(s->jid, "%s/%s", user, id ? id : "");
	else
		sprintf(s->jid, "%s@%s/%s", user ? user : "", s->server ? s->server : "", id ? id : "");
	free(user);
	free(id);
	if (!s->password)
		s->password = strdup("");
	pthread_mutex_lock(&lock);
	stopSession(p);
	p->session = s;
	s->owner = p;
	pthread_mutex_unlock(&lock);
	pthread_create(&thread, NULL, run, s);
	pthread_detach(thread);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_P2pProvider_disconnect(JNIEnv* env, jobject self, jlong handle)
{
	Provider* p = (Provider*)(intptr_t)handle;
	Session* s;
	pthread_mutex_lock(&lock);
	s = stopSession(p);
	pthread_mutex_unlock(&lock);
	if (s)
	{
		Event* ev = NULL;
		post(env, &ev, p->proxy, 0, "onStateChanged")->i1 = 0;
		fire(env, ev);
	}
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_create(JNIEnv* env, jobject self, jlong provider)
{
	Provider* p = (Provider*)(intptr_t)provider;
	Conn* c = NULL;
	jclass type = (*env)->GetObjectClass(env, self);
	jobject proxy = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, type, "createWeakReferenceProxy",
	                                         "()Lcom/fenreto/rdplib/p2pprovider/Connection$WeakReferenceProxy;"));
	pthread_mutex_lock(&lock);
	if (p->session && p->session->signedIn && !p->session->stop)
	{
		c = calloc(1, sizeof(Conn));
		c->proxy = (*env)->NewGlobalRef(env, proxy);
		c->session = p->session;
		c->javaAlive = 1;
		c->next = p->session->conns;
		p->session->conns = c;
	}
	pthread_mutex_unlock(&lock);
	return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_destroy(JNIEnv* env, jobject self, jlong handle)
{
	Conn* c = (Conn*)(intptr_t)handle;
	pthread_mutex_lock(&lock);
	c->javaAlive = 0;
	c->wantClose = 1;
	if (!c->session)
		freeConn(env, c);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_connect(JNIEnv* env, jobject self, jlong handle,
                                                                           jstring host, jint port)
{
	Conn* c = (Conn*)(intptr_t)handle;
	Event* ev = NULL;
	pthread_mutex_lock(&lock);
	free(c->host);
	c->host = jstr(env, host);
	c->port = port;
	if (c->session && c->state == 0 && c->host)
		c->state = 1;
	else
		connState(env, c, &ev, "The connection to the XMPP server is closed");
	pthread_mutex_unlock(&lock);
	fire(env, ev);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_disconnect(JNIEnv* env, jobject self, jlong handle)
{
	Conn* c = (Conn*)(intptr_t)handle;
	Event* ev = NULL;
	pthread_mutex_lock(&lock);
	c->wantClose = 1;
	if (!c->session)
		connState(env, c, &ev, NULL);
	pthread_mutex_unlock(&lock);
	fire(env, ev);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_streamRead(JNIEnv* env, jobject self, jlong handle,
                                                                              jint size)
{
	Conn* c = (Conn*)(intptr_t)handle;
	Event* ev = NULL;
	pthread_mutex_lock(&lock);
	c->readPending = size;
	deliver(env, c, &ev);
	pthread_mutex_unlock(&lock);
	fire(env, ev);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_streamWrite(JNIEnv* env, jobject self, jlong handle,
                                                                               jbyteArray in, jint offset, jint size)
{
	Conn* c = (Conn*)(intptr_t)handle;
	Event* ev = NULL;
	pthread_mutex_lock(&lock);
	if (c->state != 3 || c->peerClosed || c->wantClose || c->wlen > c->woff)
		post(env, &ev, c->proxy, 4, "onStreamWriteResult")->i1 = 1;
	else
	{
		c->wbuf = realloc(c->wbuf, size);
		(*env)->GetByteArrayRegion(env, in, offset, size, (jbyte*)c->wbuf);
		c->wlen = size;
		c->woff = 0;
	}
	pthread_mutex_unlock(&lock);
	fire(env, ev);
}

JNIEXPORT jstring JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_getHostname(JNIEnv* env, jobject self, jlong handle)
{
	Conn* c = (Conn*)(intptr_t)handle;
	return (*env)->NewStringUTF(env, c->host ? c->host : "");
}

JNIEXPORT jint JNICALL Java_com_fenreto_rdplib_p2pprovider_Connection_getPortNumber(JNIEnv* env, jobject self, jlong handle)
{
	return ((Conn*)(intptr_t)handle)->port;
}

static void releaseProbe(JNIEnv* env, Probe* p)
{
	int last;
	pthread_mutex_lock(&lock);
	last = --p->refs == 0;
	pthread_mutex_unlock(&lock);
	if (last)
	{
		(*env)->DeleteGlobalRef(env, p->proxy);
		free(p->host);
		free(p);
	}
}

static void* probe(void* arg)
{
	Probe* p = arg;
	JNIEnv* env;
	Event* ev = NULL;
	struct addrinfo hints = { 0 }, *ai = NULL;
	char port[8];
	int fd = -1, reason = 0, stop = 0;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void**)&env, NULL);
	hints.ai_socktype = SOCK_STREAM;
	snprintf(port, sizeof port, "%d", p->port);
	if (getaddrinfo(p->host, port, &hints, &ai) != 0 || (fd = socket(ai->ai_family, SOCK_STREAM | SOCK_NONBLOCK, 0)) < 0)
		reason = EHOSTUNREACH;
	else if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0 && errno != EINPROGRESS)
		reason = errno;
	else
	{
		struct pollfd pfd = { fd, POLLOUT, 0 };
		socklen_t len = sizeof reason;
		int i;
		for (i = 0; i < 100 && !stop && poll(&pfd, 1, 100) == 0; i++)
		{
			pthread_mutex_lock(&lock);
			stop = p->stop;
			pthread_mutex_unlock(&lock);
		}
		if (!(pfd.revents & (POLLOUT | POLLERR | POLLHUP)))
			reason = ETIMEDOUT;
		else
			getsockopt(fd, SOL_SOCKET, SO_ERROR, &reason, &len);
	}
	if (ai)
		freeaddrinfo(ai);
	if (fd >= 0)
		close(fd);
	if (reason)
		post(env, &ev, p->proxy, 4, "onClosed")->i1 = reason;
	else
		post(env, &ev, p->proxy, 5, "onConnected");
	fire(env, ev);
	releaseProbe(env, p);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT jlong JNICALL Java_com_fenreto_rdplib_p2pprovider_ConnectionProbe_create(JNIEnv* env, jobject self, jstring host,
                                                                                jint port)
{
	Probe* p = calloc(1, sizeof(Probe));
	jclass type = (*env)->GetObjectClass(env, self);
	jobject proxy = (*env)->CallObjectMethod(env, self, (*env)->GetMethodID(env, type, "createWeakReferenceProxy",
	                                         "()Lcom/fenreto/rdplib/p2pprovider/ConnectionProbe$WeakReferenceProxy;"));
	(*env)->GetJavaVM(env, &vm);
	p->proxy = (*env)->NewGlobalRef(env, proxy);
	p->host = jstr(env, host);
	p->port = port;
	p->refs = 1;
	return (jlong)(intptr_t)p;
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_ConnectionProbe_start(JNIEnv* env, jobject self, jlong handle)
{
	Probe* p = (Probe*)(intptr_t)handle;
	pthread_t thread;
	pthread_mutex_lock(&lock);
	p->refs++;
	pthread_mutex_unlock(&lock);
	pthread_create(&thread, NULL, probe, p);
	pthread_detach(thread);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_ConnectionProbe_shutdown(JNIEnv* env, jobject self, jlong handle)
{
	Probe* p = (Probe*)(intptr_t)handle;
	pthread_mutex_lock(&lock);
	p->stop = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_fenreto_rdplib_p2pprovider_ConnectionProbe_destroy(JNIEnv* env, jobject self, jlong handle)
{
	releaseProbe(env, (Probe*)(intptr_t)handle);
}
