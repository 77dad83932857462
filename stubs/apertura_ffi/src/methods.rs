//! Part of the stand-in for the native core (see lib.rs).
//!
//! The exported functions of the session object, its constructor/clone/free and the
//! callback-vtable registrations.

use crate::json::Json;
use crate::sha::{hex, sha256, sha256_hex, unhex};
use crate::wire::*;
use crate::world::*;
use crate::{guard, new_future, status_set, Outcome, RustBuffer, RustCallStatus, Val, CALL_ERROR};

/// Per-server state of the later parts (docs, chat, inbox, device sessions).
#[derive(Default)]
pub struct ServerExtra {
    pub docs: crate::docs::Docs,
    pub chat: crate::chat::Chat,
    /// Session token -> public key of the identity it was granted for.
    pub grants: std::collections::HashMap<String, String>,
}

// ---------------------------------------------------------------------------------------------
// Call plumbing

pub fn sync_call<T: Default>(ptr: u64, status: *mut RustCallStatus, f: impl FnOnce(&mut World, u64, &mut Vec<Ev>) -> Res<T>) -> T {
    let r = guard(status, Ok(T::default()), || {
        with_world(|w, ev| {
            let sid = w.use_handle(ptr)?;
            f(w, sid, ev)
        })
    });
    match r {
        Ok(v) => v,
        Err(e) => {
            status_set(status, CALL_ERROR, e.encode());
            T::default()
        }
    }
}

pub fn async_call(ptr: u64, f: impl FnOnce(&mut World, u64, &mut Vec<Ev>) -> Res<Val>) -> u64 {
    let r = std::panic::catch_unwind(std::panic::AssertUnwindSafe(|| {
        with_world(|w, ev| {
            let sid = w.use_handle(ptr)?;
            f(w, sid, ev)
        })
    }));
    let outcome: Outcome = match r {
        Ok(Ok(v)) => Ok(v),
        Ok(Err(e)) => Err(e.encode()),
        Err(_) => Err(AErr::Generic("internal error in the native stand-in".into()).encode()),
    };
    new_future(outcome)
}

impl Default for RustBuffer {
    fn default() -> Self {
        RustBuffer::empty()
    }
}

#[macro_export]
macro_rules! sync_m {
    ($name:ident($($a:ident: $t:ty),*) -> $ret:ty, |$w:ident, $sid:ident, $ev:ident| $body:expr) => {
        #[no_mangle]
        pub extern "C" fn $name(ptr: u64, $($a: $t,)* status: *mut RustCallStatus) -> $ret {
            #[allow(unused_variables)]
            sync_call(ptr, status, move |$w, $sid, $ev| $body)
        }
    };
}

#[macro_export]
macro_rules! async_m {
    ($name:ident($($a:ident: $t:ty),*), |$w:ident, $sid:ident, $ev:ident| $body:expr) => {
        #[no_mangle]
        pub extern "C" fn $name(ptr: u64, $($a: $t),*) -> u64 {
            #[allow(unused_variables)]
            async_call(ptr, move |$w, $sid, $ev| $body)
        }
    };
}

pub fn buf(v: Vec<u8>) -> RustBuffer {
    RustBuffer::from_vec(v)
}
pub fn ret_str(s: &str) -> Res<Val> {
    Ok(Val::Buf(s.as_bytes().to_vec()))
}
pub fn ret<T>(v: &T, f: impl Fn(&T, &mut W)) -> Res<Val> {
    Ok(Val::Buf(enc(v, f)))
}
pub fn unit() -> Res<Val> {
    Ok(Val::Unit)
}
pub fn boolean(b: bool) -> Res<Val> {
    Ok(Val::Int(b as i64))
}
pub fn strs(v: &[String]) -> Vec<u8> {
    let mut w = W::new();
    w.strs(v);
    w.0
}
/// Members no job of the app needs yet.
pub fn unsupported<T>(what: &str) -> Res<T> {
    generic(format!("{} is not supported by the native stand-in", what))
}

// ---------------------------------------------------------------------------------------------
// Object lifecycle and vtables

#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_constructor_aperturasession_new(status: *mut RustCallStatus) -> u64 {
    guard(status, 0, || {
        with_world(|w, _| {
            let sid = w.next_id();
            w.sess(sid).id = sid;
            let handle = w.next_id();
            w.handles.insert(handle, sid);
            handle
        })
    })
}

#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_clone_aperturasession(handle: u64, status: *mut RustCallStatus) -> u64 {
    let r = guard(status, Ok(0), || {
        with_world(|w, _| {
            let sid = w.sid(handle)?;
            let h = w.next_id();
            w.handles.insert(h, sid);
            Ok(h)
        })
    });
    r.unwrap_or_else(|e: AErr| {
        status_set(status, crate::CALL_PANIC, e.message().as_bytes().to_vec());
        0
    })
}

#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_free_aperturasession(handle: u64, status: *mut RustCallStatus) {
    guard(status, (), || {
        with_world(|w, ev| {
            if let Some(sid) = w.handles.remove(&handle) {
                if !w.handles.values().any(|s| *s == sid) {
                    w.drop_session(sid, ev);
                }
            }
        })
    })
}

fn init_vtable(kind: usize, vt: *const usize) {
    if vt.is_null() {
        return;
    }
    let mut ptrs = [0usize; 6];
    for (i, p) in ptrs.iter_mut().enumerate().take(2 + SLOTS[kind]) {
        *p = unsafe { *vt.add(i) };
    }
    with_world(|w, _| w.vts[kind] = Some(Vt(ptrs)));
}

#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_init_callback_vtable_chatobserver(vt: *const usize) {
    init_vtable(CHAT, vt)
}
#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_init_callback_vtable_connectionobserver(vt: *const usize) {
    init_vtable(CONN, vt)
}
#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_init_callback_vtable_embedpreviewobserver(vt: *const usize) {
    init_vtable(EMBED, vt)
}
#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_init_callback_vtable_opendocobserver(vt: *const usize) {
    init_vtable(DOC, vt)
}
#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_init_callback_vtable_openspaceobserver(vt: *const usize) {
    init_vtable(SPACE, vt)
}
#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_init_callback_vtable_spacesobserver(vt: *const usize) {
    init_vtable(SPACES, vt)
}

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_observe_chat(observer: u64) -> (), |w, sid, ev| Ok(w.set_observer(sid, CHAT, observer, ev)));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_observe_connection(observer: u64) -> (), |w, sid, ev| Ok(w.set_observer(sid, CONN, observer, ev)));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_observe_embed_previews(observer: u64) -> (), |w, sid, ev| Ok(w.set_observer(sid, EMBED, observer, ev)));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_observe_open_doc(observer: u64) -> (), |w, sid, ev| Ok(w.set_observer(sid, DOC, observer, ev)));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_observe_open_space(observer: u64) -> (), |w, sid, ev| Ok(w.set_observer(sid, SPACE, observer, ev)));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_observe_spaces(observer: u64) -> (), |w, sid, ev| Ok(w.set_observer(sid, SPACES, observer, ev)));

/// A sheet's results from its cells (see sheet.rs).
#[no_mangle]
pub extern "C" fn uniffi_apertura_ffi_fn_func_recalc_sheet(cells_json: RustBuffer, status: *mut RustCallStatus) -> RustBuffer {
    match guard(status, Ok(String::new()), || top_str(cells_json).and_then(|j| crate::sheet::recalc(&j))) {
        Ok(s) => buf(s.into_bytes()),
        Err(e) => {
            status_set(status, CALL_ERROR, e.encode());
            RustBuffer::empty()
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Connection

/// `http(s)://host[:port][/path]`, normalized (lower-case scheme and host, no trailing slash).
pub fn parse_url(raw: &str) -> Result<String, String> {
    let t = raw.trim();
    let lower = t.to_ascii_lowercase();
    let (scheme, rest) = if lower.starts_with("http://") {
        ("http", &t[7..])
    } else if lower.starts_with("https://") {
        ("https", &t[8..])
    } else {
        return Err(format!("not an http:// or https:// URL: {}", raw));
    };
    let end = rest.find(|c| c == '/' || c == '?' || c == '#').unwrap_or(rest.len());
    let authority = &rest[..end];
    let hostport = authority.rsplit('@').next().unwrap_or("");
    let (host, port) = if hostport.starts_with('[') {
        match hostport.find(']') {
            Some(i) => (&hostport[..=i], hostport[i + 1..].strip_prefix(':')),
            None => return Err(format!("malformed host in {}", raw)),
        }
    } else {
        match hostport.find(':') {
            Some(i) => (&hostport[..i], Some(&hostport[i + 1..])),
            None => (hostport, None),
        }
    };
    let host_ok = !host.is_empty()
        && (host.starts_with('[') || host.chars().all(|c| c.is_ascii_alphanumeric() || c == '-' || c == '.' || c == '_'));
    if !host_ok {
        return Err(format!("no valid host in {}", raw));
    }
    if let Some(p) = port {
        if p.parse::<u16>().map(|n| n == 0).unwrap_or(true) {
            return Err(format!("bad port in {}", raw));
        }
    }
    let path = rest[end..].trim_end_matches('/');
    Ok(format!("{}://{}{}", scheme, authority.to_ascii_lowercase(), path))
}

const TOKEN_KEY: &str = "stand-in session token v1";

fn token_mac(url: &str, user: &str, nonce: &str) -> String {
    sha256_hex(&format!("{}|{}|{}|{}", TOKEN_KEY, url, user, nonce))[..32].to_string()
}

pub fn issue_token(w: &mut World, url: &str, user: &str) -> String {
    let nonce = hex(&w.random_bytes(12));
    format!("{}.{}", nonce, token_mac(url, user, &nonce))
}

fn token_ok(w: &World, url: &str, user: &str, token: &str) -> bool {
    match token.split_once('.') {
        Some((nonce, mac)) => mac == token_mac(url, user, nonce) && !w.revoked.contains(token),
        None => false,
    }
}

/// Starts a connection attempt: the old one ends, the observer sees Connecting.
pub fn begin(w: &mut World, sid: u64, raw_url: &str, stage: &str, ev: &mut Vec<Ev>) {
    w.leave_space(sid, ev);
    let s = w.sess(sid);
    s.info = None;
    s.offline = false;
    s.channel = None;
    w.emit_conn(sid, Conn::Connecting(raw_url.to_string(), stage.to_string()), ev);
}

pub fn fail<T>(w: &mut World, sid: u64, raw_url: &str, err: AErr, ev: &mut Vec<Ev>) -> Res<T> {
    w.emit_conn(sid, Conn::Failed(raw_url.to_string(), err.message().to_string()), ev);
    Err(err)
}

pub fn connected(w: &mut World, sid: u64, info: SessionInfo, offline: bool, ev: &mut Vec<Ev>) -> Res<Val> {
    let s = w.sess(sid);
    s.url = Some(info.server_url.clone());
    s.info = Some(info.clone());
    s.offline = offline;
    w.server(&info.server_url);
    if let Some(pk) = info.public_key.clone().filter(|_| !offline) {
        w.server(&info.server_url).extra.grants.insert(info.token.clone(), pk);
    }
    let c = if offline { Conn::Offline(info.clone()) } else { Conn::Connected(info.clone()) };
    w.emit_conn(sid, c, ev);
    w.emit_spaces(sid, ev);
    ret(&info, SessionInfo::enc)
}

fn checked_url(w: &mut World, sid: u64, raw: &str, ev: &mut Vec<Ev>) -> Res<String> {
    match parse_url(raw) {
        Ok(u) => Ok(u),
        Err(m) => fail(w, sid, raw, AErr::Generic(m), ev),
    }
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_probe_server(url: RustBuffer), |w, sid, ev| {
    let raw = top_str(url)?;
    let u = parse_url(&raw).map_err(AErr::Generic)?;
    let host = u.split("://").nth(1).unwrap_or("").split(|c| c == '/' || c == ':').next().unwrap_or("").to_string();
    let mut o = W::new();
    o.str(&u).opt_str(&Some(host)).opt_str(&Some(env!("CARGO_PKG_VERSION").to_string())).opt_str(&None);
    o.seq(&[1, 2, 3], |o, m| {
        o.i32(*m);
    });
    o.bool(true).bool(false).opt_str(&None).opt_str(&None).opt_str(&None);
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_connect(req: RustBuffer), |w, sid, ev| {
    let mut r = R::new(req);
    let (raw, user, pw) = (r.str()?, r.str()?, r.str()?);
    begin(w, sid, &raw, "signing in", ev);
    let url = checked_url(w, sid, &raw, ev)?;
    let user = user.trim().to_string();
    if user.is_empty() {
        return fail(w, sid, &raw, AErr::Auth("username is empty".into()), ev);
    }
    if pw.is_empty() {
        return fail(w, sid, &raw, AErr::Auth("password is empty".into()), ev);
    }
    let hash = sha256_hex(&format!("{}|{}|{}", url, user, pw));
    let known = w.server(&url).users.get(&user).cloned();
    match known {
        Some(h) if h != hash => return fail(w, sid, &raw, AErr::Auth("wrong username or password".into()), ev),
        Some(_) => {}
        None => {
            w.server(&url).users.insert(user.clone(), hash);
        }
    }
    let token = issue_token(w, &url, &user);
    let info = SessionInfo { server_url: url, username: user, token, public_key: None, is_anonymous: false };
    connected(w, sid, info, false, ev)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_connect_anonymous(server_url: RustBuffer), |w, sid, ev| {
    let raw = top_str(server_url)?;
    begin(w, sid, &raw, "joining anonymously", ev);
    let url = checked_url(w, sid, &raw, ev)?;
    let user = format!("anonymous-{}", &hex(&w.random_bytes(3)));
    let token = issue_token(w, &url, &user);
    let info = SessionInfo { server_url: url, username: user, token, public_key: None, is_anonymous: true };
    connected(w, sid, info, false, ev)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_connect_with_crypto(server_url: RustBuffer, keystore_dir: RustBuffer, display_name: RustBuffer), |w, sid, ev| {
    let (raw, dir, name) = (top_str(server_url)?, top_str(keystore_dir)?, top_str(display_name)?);
    begin(w, sid, &raw, "signing in with key", ev);
    let url = checked_url(w, sid, &raw, ev)?;
    let entropy = match load_identity(&dir) {
        Some(e) => e,
        None => {
            let e = w.random_bytes(16);
            if let Err(m) = store_identity(&dir, &e) {
                return fail(w, sid, &raw, AErr::Generic(m), ev);
            }
            e
        }
    };
    let pk = pubkey(&entropy);
    let user = if name.trim().is_empty() { format!("user-{}", &pk[..8]) } else { name.trim().to_string() };
    w.sess(sid).keystore = Some(dir);
    let token = issue_token(w, &url, &user);
    let info = SessionInfo { server_url: url, username: user, token, public_key: Some(pk), is_anonymous: false };
    connected(w, sid, info, false, ev)
});

fn resume_with(w: &mut World, sid: u64, req: (String, String, String, Option<String>), ev: &mut Vec<Ev>) -> Res<Val> {
    let (raw, user, token, dir) = req.clone();
    begin(w, sid, &raw, "resuming", ev);
    w.sess(sid).last_resume = Some(req);
    let url = checked_url(w, sid, &raw, ev)?;
    if !token_ok(w, &url, &user, &token) {
        return fail(w, sid, &raw, AErr::Auth("session expired, sign in again".into()), ev);
    }
    let pk = w.server(&url).extra.grants.get(&token).cloned();
    if dir.is_some() {
        w.sess(sid).keystore = dir;
    }
    let info = SessionInfo { server_url: url, username: user, token, public_key: pk, is_anonymous: false };
    connected(w, sid, info, false, ev)
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_resume(req: RustBuffer), |w, sid, ev| {
    let mut r = R::new(req);
    let q = (r.str()?, r.str()?, r.str()?, r.opt(|r| r.str())?);
    resume_with(w, sid, q, ev)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_retry_resume(), |w, sid, ev| {
    match w.sess(sid).last_resume.clone() {
        Some(q) => boolean(resume_with(w, sid, q, ev).is_ok()),
        None => boolean(false),
    }
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_enter_offline_crypto(server_url: RustBuffer, username: RustBuffer, keystore_dir: RustBuffer), |w, sid, ev| {
    let (raw, user, dir) = (top_str(server_url)?, top_str(username)?, top_str(keystore_dir)?);
    let url = parse_url(&raw).map_err(AErr::Generic)?;
    match load_identity(&dir) {
        None => boolean(false),
        Some(e) => {
            w.leave_space(sid, ev);
            w.sess(sid).keystore = Some(dir);
            let info = SessionInfo { server_url: url, username: user, token: String::new(), public_key: Some(pubkey(&e)), is_anonymous: false };
            connected(w, sid, info, true, ev)?;
            boolean(true)
        }
    }
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_logout(), |w, sid, ev| {
    w.leave_space(sid, ev);
    let s = w.sess(sid);
    s.channel = None;
    s.selected = None;
    s.last_resume = None;
    if let Some(info) = s.info.take() {
        w.revoked.insert(info.token);
    }
    w.emit_conn(sid, Conn::Disconnected, ev);
    w.emit(sid, SPACES, 0, vec![vec![0, 0, 0, 0], vec![0]], ev);
    unit()
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_session() -> RustBuffer, |w, sid, ev| {
    let mut o = W::new();
    match &w.sess(sid).info {
        None => {
            o.i8(0);
        }
        Some(i) => {
            o.i8(1);
            i.enc(&mut o);
        }
    }
    Ok(buf(o.0))
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_cache_dir(dir: RustBuffer) -> (), |w, sid, ev| {
    let d = top_str(dir)?;
    std::fs::create_dir_all(&d).map_err(|e| AErr::Generic(format!("cache dir {}: {}", d, e)))?;
    w.sess(sid).cache_dir = d;
    Ok(())
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_keystore_dir(dir: RustBuffer) -> (), |w, sid, ev| {
    let d = top_str(dir)?;
    w.sess(sid).keystore = Some(d);
    Ok(())
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_local_pubkey() -> RustBuffer, |w, sid, ev| {
    let s = w.sess(sid);
    let pk = s.keystore.as_deref().and_then(load_identity).map(|e| pubkey(&e)).or_else(|| s.info.as_ref().and_then(|i| i.public_key.clone()));
    Ok(buf(enc_opt_str(&pk)))
});

// ----- crypto identity: 16 bytes of entropy in <keystore>/identity.seed, shown as 12 words

const SEED_FILE: &str = "identity.seed";

fn load_identity(dir: &str) -> Option<Vec<u8>> {
    let text = std::fs::read_to_string(std::path::Path::new(dir).join(SEED_FILE)).ok()?;
    unhex(&text).filter(|e| e.len() == 16)
}

fn store_identity(dir: &str, entropy: &[u8]) -> Result<(), String> {
    std::fs::create_dir_all(dir).and_then(|_| std::fs::write(std::path::Path::new(dir).join(SEED_FILE), hex(entropy))).map_err(|e| format!("keystore {}: {}", dir, e))
}

fn pubkey(entropy: &[u8]) -> String {
    sha256_hex(&format!("public key|{}", hex(entropy)))
}

const CONSONANTS: &[u8] = b"bdfghjklmnprstvz";
const VOWELS: &[u8] = b"aeiou";

/// Word `i` (0..2048) of the recovery-phrase word list.
fn word(i: usize) -> String {
    let c = |k: usize| CONSONANTS[k % 16] as char;
    let v = |k: usize| VOWELS[k % 5] as char;
    format!("{}{}{}{}{}", c(i), v(i / 16), c(i / 80), v(i / 1280), if i / 1280 > 0 { "n" } else { "" })
}

fn mnemonic(entropy: &[u8]) -> String {
    let check = sha256(entropy)[0] >> 4;
    let mut bits: Vec<u8> = entropy.iter().flat_map(|b| (0..8).rev().map(move |i| (b >> i) & 1)).collect();
    bits.extend((0..4).rev().map(|i| (check >> i) & 1));
    bits.chunks(11).map(|ch| word(ch.iter().fold(0usize, |a, b| a * 2 + *b as usize))).collect::<Vec<_>>().join(" ")
}

fn entropy_of(phrase: &str) -> Res<Vec<u8>> {
    let words: Vec<&str> = phrase.split_whitespace().collect();
    if words.len() != 12 {
        return generic("a recovery phrase has 12 words");
    }
    let mut bits = Vec::new();
    for wd in words {
        let i = (0..2048).find(|i| word(*i) == wd.to_lowercase()).ok_or_else(|| AErr::Generic(format!("unknown word: {}", wd)))?;
        bits.extend((0..11).rev().map(|k| ((i >> k) & 1) as u8));
    }
    // 132 bits: 16 bytes of entropy, then the 4 checksum bits as the 17th value
    let bytes: Vec<u8> = bits.chunks(8).map(|c| c.iter().fold(0u8, |a, b| a * 2 + b)).collect();
    let entropy = bytes[..16].to_vec();
    if sha256(&entropy)[0] >> 4 != bytes[16] {
        return generic("the recovery phrase's checksum does not match");
    }
    Ok(entropy)
}

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_generate_mnemonic() -> RustBuffer, |w, sid, ev| {
    let e = w.random_bytes(16);
    Ok(buf(mnemonic(&e).into_bytes()))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_crypto_identity_mnemonic(keystore_dir: RustBuffer), |w, sid, ev| {
    ret_str(&load_identity(&top_str(keystore_dir)?).map(|e| mnemonic(&e)).unwrap_or_default())
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_crypto_identity_public_key(keystore_dir: RustBuffer), |w, sid, ev| {
    ret_str(&load_identity(&top_str(keystore_dir)?).map(|e| pubkey(&e)).unwrap_or_default())
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_restore_crypto_identity(keystore_dir: RustBuffer, username: RustBuffer, mnemonic_: RustBuffer, passphrase: RustBuffer), |w, sid, ev| {
    let (dir, user, phrase, pass) = (top_str(keystore_dir)?, top_str(username)?, opt_str_arg(mnemonic_)?, top_str(passphrase)?);
    let entropy = match phrase {
        Some(p) => entropy_of(&p)?,
        None => {
            if pass.is_empty() {
                return Err(AErr::Auth("passphrase is empty".into()));
            }
            sha256(format!("identity|{}|{}", user, pass).as_bytes())[..16].to_vec()
        }
    };
    store_identity(&dir, &entropy).map_err(AErr::Generic)?;
    ret_str(&pubkey(&entropy))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_forget_crypto_identity(keystore_dir: RustBuffer), |w, sid, ev| {
    let dir = top_str(keystore_dir)?;
    let p = std::path::Path::new(&dir).join(SEED_FILE);
    if p.exists() {
        std::fs::remove_file(&p).map_err(|e| AErr::Generic(format!("keystore {}: {}", dir, e)))?;
    }
    unit()
});

// ---------------------------------------------------------------------------------------------
// Spaces

fn spaces_buf(list: &[SpaceMeta]) -> Vec<u8> {
    enc_seq(list, SpaceMeta::enc)
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_create_space(name: RustBuffer, description: RustBuffer, is_private: i8), |w, sid, ev| {
    let (name, desc) = (top_str(name)?, opt_str_arg(description)?);
    let (url, user) = w.online(sid)?;
    if name.trim().is_empty() {
        return generic("a space needs a name");
    }
    let id = w.new_id();
    let space = Space { id, label: name.trim().to_string(), description: desc, private: is_private != 0, owner: user, nodes: Vec::new() };
    let meta = space.meta();
    w.server(&url).spaces.push(space);
    w.notify_spaces(&url, ev);
    ret(&meta, SpaceMeta::enc)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_refresh_spaces(), |w, sid, ev| {
    let (url, user) = w.online(sid)?;
    let list = w.server(&url).visible(Some(&user));
    w.emit_spaces(sid, ev);
    Ok(Val::Buf(spaces_buf(&list)))
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_spaces() -> RustBuffer, |w, sid, ev| {
    let list = match w.online(sid) {
        Ok((url, user)) => w.server(&url).visible(Some(&user)),
        Err(_) => {
            let s = w.sess(sid);
            let key = (s.cache_dir.clone(), s.url.clone().unwrap_or_default());
            w.cache.get(&key).cloned().unwrap_or_default()
        }
    };
    Ok(buf(spaces_buf(&list)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_load_cached_spaces(server_url: RustBuffer), |w, sid, ev| {
    let url = parse_url(&top_str(server_url)?).map_err(AErr::Generic)?;
    let key = (w.sess(sid).cache_dir.clone(), url);
    Ok(Val::Buf(spaces_buf(&w.cache.get(&key).cloned().unwrap_or_default())))
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_select_space(id: RustBuffer) -> (), |w, sid, ev| {
    w.sess(sid).selected = opt_str_arg(id)?;
    w.emit_spaces(sid, ev);
    Ok(())
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_selected_space_id() -> RustBuffer, |w, sid, ev| Ok(buf(enc_opt_str(&w.sess(sid).selected))));

fn open_space(w: &mut World, sid: u64, id: &str, local: bool, ev: &mut Vec<Ev>) -> Res<Val> {
    let url = match (local, w.online(sid)) {
        (_, Ok((url, user))) => {
            if !w.server(&url).space(id)?.visible_to(&user) {
                return generic(format!("no space {}", id));
            }
            url
        }
        (true, Err(_)) => w.sess(sid).url.clone().ok_or_else(|| AErr::Generic("no server known yet".into()))?,
        (false, Err(e)) => return Err(e),
    };
    let tree = enc_seq(&w.server(&url).space(id)?.tree(), TreeNode::enc);
    // re-opening the open space (a resync) keeps its open doc
    if w.sess(sid).space.as_deref() != Some(id) {
        w.leave_space(sid, ev);
    }
    w.sess(sid).space = Some(id.to_string());
    if local {
        w.set_space_sync(sid, Sync::Idle, ev);
        w.emit(sid, SPACE, SPACE_TREE, vec![tree], ev);
    } else {
        w.set_space_sync(sid, Sync::Connecting, ev);
        w.emit(sid, SPACE, SPACE_TREE, vec![tree], ev);
        w.set_space_sync(sid, Sync::Synced, ev);
    }
    w.notify_space_peers(&url, id, ev);
    unit()
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_open_space(space_id: RustBuffer), |w, sid, ev| {
    let id = top_str(space_id)?;
    open_space(w, sid, &id, false, ev)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_open_local_space(space_id: RustBuffer), |w, sid, ev| {
    let id = top_str(space_id)?;
    open_space(w, sid, &id, true, ev)
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_close_space() -> (), |w, sid, ev| Ok(w.leave_space(sid, ev)));

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_currently_open_space_id() -> RustBuffer, |w, sid, ev| Ok(buf(enc_opt_str(&w.sess(sid).space))));

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_resync_open_space() -> (), |w, sid, ev| {
    if let (Ok((url, sp)), Ok(_)) = (w.open_space(sid), w.online(sid)) {
        if let Ok(space) = w.server(&url).space(&sp) {
            let tree = enc_seq(&space.tree(), TreeNode::enc);
            w.set_space_sync(sid, Sync::Connecting, ev);
            w.emit(sid, SPACE, SPACE_TREE, vec![tree], ev);
            w.set_space_sync(sid, Sync::Synced, ev);
        }
    }
    Ok(())
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_space_sync() -> RustBuffer, |w, sid, ev| {
    let mut o = W::new();
    match &w.sess(sid).space_sync {
        None => {
            o.i8(0);
        }
        Some(st) => {
            o.i8(1);
            st.enc(&mut o);
        }
    }
    Ok(buf(o.0))
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_space_peers() -> RustBuffer, |w, sid, ev| Ok(buf(enc_seq(&w.space_peers(sid), PeerDto::enc))));

// Nothing is ever waiting to be sent: every change lands in the store at once.
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_space_unsynced_count() -> u32, |w, sid, ev| Ok(0));

fn space_list(w: &mut World, sid: u64, trash: bool) -> Vec<u8> {
    let nodes = match w.open_space(sid) {
        Ok((url, sp)) => match w.server(&url).space(&sp) {
            Ok(space) if trash => space.trash(),
            Ok(space) => space.tree(),
            Err(_) => Vec::new(),
        },
        Err(_) => Vec::new(),
    };
    enc_seq(&nodes, TreeNode::enc)
}

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_space_tree() -> RustBuffer, |w, sid, ev| Ok(buf(space_list(w, sid, false))));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_space_trash() -> RustBuffer, |w, sid, ev| Ok(buf(space_list(w, sid, true))));

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_publish_space_awareness(name: RustBuffer, color: RustBuffer, user_id: RustBuffer, public_key: RustBuffer), |w, sid, ev| {
    let (n, c, u, p) = (top_str(name)?, top_str(color)?, top_str(user_id)?, top_str(public_key)?);
    let some = |s: String| if s.is_empty() { None } else { Some(s) };
    let s = w.sess(sid);
    s.space_aw = Aw { name: some(n), color: some(c), user_id: some(u), public_key: some(p), cursor: None, extra_json: None };
    if let Ok((url, sp)) = w.open_space(sid) {
        w.notify_space_peers(&url, &sp, ev);
    }
    unit()
});

// ---------------------------------------------------------------------------------------------
// The tree of the open space

/// Changes the open space; everyone who has it open gets the new tree.
fn edit<T>(w: &mut World, sid: u64, ev: &mut Vec<Ev>, f: impl FnOnce(&mut Space, i64) -> Res<T>) -> Res<T> {
    let (url, sp) = w.open_space(sid)?;
    let r = f(w.server(&url).space_mut(&sp)?, now_ms())?;
    w.notify_tree(&url, &sp, ev);
    Ok(r)
}

fn new_node(id: String, label: String, page_type: String, parent: Option<String>, order: f64, now: i64) -> Node {
    Node {
        id,
        label,
        order,
        page_type: if page_type.is_empty() { None } else { Some(page_type) },
        meta: Json::obj(),
        parent,
        updated_at: now,
        deleted: false,
        trash_root: false,
    }
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_create_top_level_in_space(label: RustBuffer, page_type: RustBuffer), |w, sid, ev| {
    let (label, pt) = (top_str(label)?, top_str(page_type)?);
    let id = w.new_id();
    edit(w, sid, ev, |sp, now| {
        let order = sp.next_order(None);
        sp.nodes.push(new_node(id.clone(), label, pt, None, order, now));
        Ok(())
    })?;
    ret_str(&id)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_create_child_in_space(parent_id: RustBuffer, label: RustBuffer, page_type: RustBuffer), |w, sid, ev| {
    let (parent, label, pt) = (top_str(parent_id)?, top_str(label)?, top_str(page_type)?);
    let id = w.new_id();
    edit(w, sid, ev, |sp, now| {
        sp.live(&parent)?;
        let order = sp.next_order(Some(&parent));
        sp.nodes.push(new_node(id.clone(), label, pt, Some(parent), order, now));
        Ok(())
    })?;
    ret_str(&id)
});

/// Changes one live node.
fn edit_node(w: &mut World, sid: u64, ev: &mut Vec<Ev>, id: &str, f: impl FnOnce(&mut Node) -> Res<()>) -> Res<Val> {
    edit(w, sid, ev, |sp, now| {
        sp.live(id)?;
        let n = sp.node_mut(id).expect("live node");
        f(n)?;
        n.updated_at = now;
        Ok(())
    })?;
    unit()
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_rename_node_in_space(doc_id: RustBuffer, label: RustBuffer), |w, sid, ev| {
    let (id, label) = (top_str(doc_id)?, top_str(label)?);
    edit_node(w, sid, ev, &id, |n| {
        n.label = label;
        Ok(())
    })
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_change_node_type_in_space(doc_id: RustBuffer, page_type: RustBuffer), |w, sid, ev| {
    let (id, pt) = (top_str(doc_id)?, top_str(page_type)?);
    edit_node(w, sid, ev, &id, |n| {
        n.page_type = if pt.is_empty() { None } else { Some(pt) };
        Ok(())
    })
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_node_checked_in_space(node_id: RustBuffer, checked: i8), |w, sid, ev| {
    let id = top_str(node_id)?;
    edit_node(w, sid, ev, &id, |n| {
        n.meta.set("checked", Json::Bool(checked != 0));
        Ok(())
    })
});

fn parse_patch(text: &str) -> Res<Json> {
    match Json::parse(text) {
        Ok(j @ Json::Obj(_)) => Ok(j),
        Ok(_) => generic("a meta patch must be a JSON object"),
        Err(e) => generic(format!("malformed JSON: {}", e)),
    }
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_node_meta_in_space(node_id: RustBuffer, patch_json: RustBuffer), |w, sid, ev| {
    let (id, patch) = (top_str(node_id)?, parse_patch(&top_str(patch_json)?)?);
    edit_node(w, sid, ev, &id, |n| {
        n.meta.merge_patch(&patch);
        Ok(())
    })
});

// `[{"id": ..., "patch": {...}}, ...]`, applied together.
async_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_node_meta_many_in_space(entries_json: RustBuffer), |w, sid, ev| {
    let text = top_str(entries_json)?;
    let entries = match Json::parse(&text) {
        Ok(Json::Arr(a)) => a,
        Ok(_) => return generic("meta entries must be a JSON array"),
        Err(e) => return generic(format!("malformed JSON: {}", e)),
    };
    let mut patches = Vec::new();
    for e in &entries {
        match (e.get("id").and_then(|v| v.as_str()), e.get("patch")) {
            (Some(id), Some(p @ Json::Obj(_))) => patches.push((id.to_string(), p.clone())),
            _ => return generic("each entry needs an \"id\" and an object \"patch\""),
        }
    }
    edit(w, sid, ev, |sp, now| {
        for (id, _) in &patches {
            sp.live(id)?;
        }
        for (id, p) in &patches {
            let n = sp.node_mut(id).expect("live node");
            n.meta.merge_patch(p);
            n.updated_at = now;
        }
        Ok(())
    })?;
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_move_node_in_space(doc_id: RustBuffer, new_parent_id: RustBuffer, order: RustBuffer), |w, sid, ev| {
    let (id, parent, order) = (top_str(doc_id)?, opt_str_arg(new_parent_id)?, R::new(order).opt(|r| r.f64())?);
    edit(w, sid, ev, |sp, now| {
        sp.live(&id)?;
        if let Some(p) = &parent {
            sp.live(p)?;
            if sp.subtree(&id).contains(p) {
                return generic("a page can't move into itself");
            }
        }
        let order = order.unwrap_or_else(|| {
            sp.children(parent.as_deref()).iter().filter(|n| n.id != id).last().map(|n| n.order + 1024.0).unwrap_or(1024.0)
        });
        let n = sp.node_mut(&id).expect("live node");
        n.parent = parent;
        n.order = order;
        n.updated_at = now;
        Ok(())
    })?;
    unit()
});

/// The nodes that went to the trash together with entry `id` (`id` first).
fn trash_group(sp: &Space, id: &str) -> Vec<String> {
    let mut out = vec![id.to_string()];
    let mut i = 0;
    while i < out.len() {
        let cur = out[i].clone();
        for n in &sp.nodes {
            if n.parent.as_deref() == Some(cur.as_str()) && n.deleted && !n.trash_root {
                out.push(n.id.clone());
            }
        }
        i += 1;
    }
    out
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_delete_node_in_space(doc_id: RustBuffer), |w, sid, ev| {
    let id = top_str(doc_id)?;
    edit(w, sid, ev, |sp, now| {
        sp.live(&id)?;
        for d in sp.subtree(&id) {
            let n = sp.node_mut(&d).expect("subtree node");
            if !n.deleted {
                n.deleted = true;
            }
        }
        let n = sp.node_mut(&id).expect("live node");
        n.trash_root = true;
        n.updated_at = now;
        Ok(())
    })?;
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_restore_node_in_space(doc_id: RustBuffer), |w, sid, ev| {
    let id = top_str(doc_id)?;
    edit(w, sid, ev, |sp, now| {
        if !sp.node(&id).map(|n| n.trash_root).unwrap_or(false) {
            return generic(format!("{} is not in the trash", id));
        }
        for d in trash_group(sp, &id) {
            sp.node_mut(&d).expect("trash node").deleted = false;
        }
        let parent_live = sp.node(&id).and_then(|n| n.parent.clone()).map(|p| sp.live(&p).is_ok()).unwrap_or(true);
        let n = sp.node_mut(&id).expect("trash node");
        n.trash_root = false;
        n.updated_at = now;
        if !parent_live {
            n.parent = None;
        }
        Ok(())
    })?;
    unit()
});

fn purge(sp: &mut Space, id: &str) -> Vec<String> {
    let gone = trash_group(sp, id);
    sp.nodes.retain(|n| !gone.contains(&n.id));
    gone
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_purge_trash_entry_in_space(doc_id: RustBuffer), |w, sid, ev| {
    let id = top_str(doc_id)?;
    let done = edit(w, sid, ev, |sp, _| Ok(sp.node(&id).map(|n| n.trash_root).unwrap_or(false) && !purge(sp, &id).is_empty()))?;
    boolean(done)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_empty_space_trash(), |w, sid, ev| {
    let gone = edit(w, sid, ev, |sp, _| {
        let roots: Vec<String> = sp.nodes.iter().filter(|n| n.trash_root).map(|n| n.id.clone()).collect();
        Ok(roots.iter().flat_map(|r| purge(sp, r)).collect::<Vec<String>>())
    })?;
    Ok(Val::Buf(strs(&gone)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_duplicate_node_in_space(node_id: RustBuffer), |w, sid, ev| {
    let id = top_str(node_id)?;
    let (url, spid) = w.open_space(sid)?;
    let old: Vec<String> = {
        let sp = w.server(&url).space(&spid)?;
        sp.live(&id)?;
        sp.subtree(&id).into_iter().filter(|d| sp.live(d).is_ok()).collect()
    };
    let fresh: Vec<String> = old.iter().map(|_| w.new_id()).collect();
    let map = |x: &str| old.iter().position(|o| o == x).map(|i| fresh[i].clone());
    edit(w, sid, ev, |sp, now| {
        let mut copies = Vec::new();
        for (i, o) in old.iter().enumerate() {
            let n = sp.node(o).expect("live node");
            let mut c = new_node(fresh[i].clone(), n.label.clone(), n.page_type.clone().unwrap_or_default(), n.parent.clone(), n.order, now);
            c.meta = n.meta.clone();
            if i == 0 {
                c.label = format!("{} (copy)", n.label);
                let sibs = sp.children(n.parent.as_deref());
                let pos = sibs.iter().position(|s| s.id == n.id).unwrap_or(0);
                c.order = match sibs.get(pos + 1) {
                    Some(next) => (n.order + next.order) / 2.0,
                    None => n.order + 1024.0,
                };
            } else {
                c.parent = n.parent.as_deref().and_then(map);
            }
            copies.push(c);
        }
        sp.nodes.extend(copies);
        Ok(())
    })?;
    let label = w.server(&url).space(&spid)?.node(&fresh[0]).map(|n| n.label.clone()).unwrap_or_default();
    let docs = &mut w.server(&url).extra.docs.docs;
    for (i, o) in old.iter().enumerate() {
        if let Some(d) = docs.get(o) {
            let mut pm = d.pm.clone();
            if i == 0 {
                crate::pm::set_header_text(&mut pm, &label);
            }
            let copy = crate::docs::DocData { pm, code: d.code.clone() };
            docs.insert(fresh[i].clone(), copy);
        }
    }
    ret_str(&fresh[0])
});

// Edits land in the store at once: no queue to replay.
async_m!(uniffi_apertura_ffi_fn_method_aperturasession_drain_replay_queue(), |w, sid, ev| Ok(Val::Int(0)));

// The name others see for this session (space and doc presence).
async_m!(uniffi_apertura_ffi_fn_method_aperturasession_update_display_name(name: RustBuffer), |w, sid, ev| {
    let n = top_str(name)?;
    w.online(sid)?;
    let n = if n.trim().is_empty() { None } else { Some(n.trim().to_string()) };
    let s = w.sess(sid);
    s.space_aw.name = n.clone();
    s.doc_aw.name = n;
    let (url, space, doc) = (s.url.clone().unwrap_or_default(), s.space.clone(), s.doc.clone());
    if let Some(sp) = space {
        w.notify_space_peers(&url, &sp, ev);
    }
    if let Some(d) = doc {
        w.notify_doc_peers(&url, &d, ev);
    }
    unit()
});

// ---------------------------------------------------------------------------------------------
// Not supported by the stand-in

macro_rules! unsupported_async {
    ($($name:ident($($a:ident: $t:ty),*) = $what:literal;)*) => {
        $(async_m!($name($($a: $t),*), |w, sid, ev| {
            $(drop_arg($a);)*
            unsupported($what)
        });)*
    };
}

macro_rules! unsupported_sync {
    ($($name:ident($($a:ident: $t:ty),*) -> $ret:ty = $what:literal;)*) => {
        $(sync_m!($name($($a: $t),*) -> $ret, |w, sid, ev| {
            $(drop_arg($a);)*
            unsupported($what)
        });)*
    };
}

trait DropArg {
    fn drop_arg(self);
}
impl DropArg for RustBuffer {
    fn drop_arg(self) {
        drop(self.into_vec());
    }
}
impl DropArg for i32 {
    fn drop_arg(self) {}
}
impl DropArg for i8 {
    fn drop_arg(self) {}
}
fn drop_arg(a: impl DropArg) {
    a.drop_arg()
}

unsupported_async! {
    uniffi_apertura_ffi_fn_method_aperturasession_ping(a: RustBuffer) = "ping";
}

unsupported_sync! {
    uniffi_apertura_ffi_fn_method_aperturasession_editor_insert_link(a: RustBuffer, b: i32, c: i32, d: RustBuffer) -> RustBuffer = "editorInsertLink";
    uniffi_apertura_ffi_fn_method_aperturasession_editor_plain_text(a: RustBuffer) -> RustBuffer = "editorPlainText";
    uniffi_apertura_ffi_fn_method_aperturasession_editor_round_trip(a: RustBuffer) -> RustBuffer = "editorRoundTrip";
    uniffi_apertura_ffi_fn_method_aperturasession_editor_set_heading(a: RustBuffer, b: i32, c: i8) -> RustBuffer = "editorSetHeading";
    uniffi_apertura_ffi_fn_method_aperturasession_editor_toggle_inline(a: RustBuffer, b: i32, c: i32, d: RustBuffer) -> RustBuffer = "editorToggleInline";
}

// Members that can't report an error.
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_close_doc() -> (), |w, sid, ev| Ok(w.leave_doc(sid, ev)));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_doc_peers() -> RustBuffer, |w, sid, ev| Ok(buf(enc_seq(&w.doc_peers(sid), PeerDto::enc))));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_doc_unsynced_count() -> u32, |w, sid, ev| Ok(0));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_currently_open_doc_id() -> RustBuffer, |w, sid, ev| Ok(buf(enc_opt_str(&w.sess(sid).doc))));
sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_stop_doc_previews() -> (), |w, sid, ev| Ok(w.sess(sid).previews.clear()));
