//! Part of the stand-in for the native core (see lib.rs).
//!
//! The byte formats of the Kotlin FfiConverter* files: big-endian, nested strings as i32 length +
//! UTF-8, Option as an i8 tag, sequences as an i32 count, enums as an i32 variant index from 1.

use crate::RustBuffer;

/// The Rust side of AperturaException (FfiConverterTypeAperturaError: 1 Generic, 2 Network, 3 Auth).
#[derive(Debug, Clone)]
#[allow(dead_code)] // Network: nothing here goes over a network
pub enum AErr {
    Generic(String),
    Network(String),
    Auth(String),
}

pub type Res<T> = Result<T, AErr>;

pub fn generic<T>(msg: impl Into<String>) -> Res<T> {
    Err(AErr::Generic(msg.into()))
}

impl AErr {
    pub fn encode(&self) -> Vec<u8> {
        let mut w = W::new();
        let (tag, m) = match self {
            AErr::Generic(m) => (1, m),
            AErr::Network(m) => (2, m),
            AErr::Auth(m) => (3, m),
        };
        w.i32(tag);
        w.str(m);
        w.0
    }
    pub fn message(&self) -> &str {
        match self {
            AErr::Generic(m) | AErr::Network(m) | AErr::Auth(m) => m,
        }
    }
}

pub struct W(pub Vec<u8>);

impl W {
    pub fn new() -> W {
        W(Vec::new())
    }
    pub fn i8(&mut self, v: i8) -> &mut Self {
        self.0.push(v as u8);
        self
    }
    pub fn bool(&mut self, v: bool) -> &mut Self {
        self.i8(v as i8)
    }
    pub fn i32(&mut self, v: i32) -> &mut Self {
        self.0.extend_from_slice(&v.to_be_bytes());
        self
    }
    pub fn u32(&mut self, v: u32) -> &mut Self {
        self.0.extend_from_slice(&v.to_be_bytes());
        self
    }
    pub fn i64(&mut self, v: i64) -> &mut Self {
        self.0.extend_from_slice(&v.to_be_bytes());
        self
    }
    pub fn f64(&mut self, v: f64) -> &mut Self {
        self.0.extend_from_slice(&v.to_bits().to_be_bytes());
        self
    }
    pub fn str(&mut self, s: &str) -> &mut Self {
        self.i32(s.len() as i32);
        self.0.extend_from_slice(s.as_bytes());
        self
    }
    pub fn opt_str(&mut self, s: &Option<String>) -> &mut Self {
        match s {
            None => self.i8(0),
            Some(s) => self.i8(1).str(s),
        }
    }
    pub fn opt_i64(&mut self, v: Option<i64>) -> &mut Self {
        match v {
            None => self.i8(0),
            Some(v) => self.i8(1).i64(v),
        }
    }
    pub fn strs(&mut self, v: &[String]) -> &mut Self {
        self.i32(v.len() as i32);
        for s in v {
            self.str(s);
        }
        self
    }
    pub fn seq<T>(&mut self, items: &[T], f: impl Fn(&mut W, &T)) -> &mut Self {
        self.i32(items.len() as i32);
        for it in items {
            f(self, it);
        }
        self
    }
}

/// Reads an argument buffer (consumes it).
pub struct R {
    v: Vec<u8>,
    p: usize,
}

fn short<T>() -> Res<T> {
    generic("malformed argument buffer")
}

impl R {
    pub fn new(buf: RustBuffer) -> R {
        R { v: buf.into_vec(), p: 0 }
    }
    fn take(&mut self, n: usize) -> Res<&[u8]> {
        if self.p + n > self.v.len() {
            return short();
        }
        let s = &self.v[self.p..self.p + n];
        self.p += n;
        Ok(s)
    }
    pub fn i8(&mut self) -> Res<i8> {
        Ok(self.take(1)?[0] as i8)
    }
    pub fn i32(&mut self) -> Res<i32> {
        let b = self.take(4)?;
        Ok(i32::from_be_bytes([b[0], b[1], b[2], b[3]]))
    }
    pub fn i64(&mut self) -> Res<i64> {
        let mut a = [0u8; 8];
        a.copy_from_slice(self.take(8)?);
        Ok(i64::from_be_bytes(a))
    }
    pub fn f64(&mut self) -> Res<f64> {
        Ok(f64::from_bits(self.i64()? as u64))
    }
    pub fn str(&mut self) -> Res<String> {
        let n = self.i32()?;
        if n < 0 {
            return short();
        }
        let b = self.take(n as usize)?.to_vec();
        String::from_utf8(b).or_else(|_| generic("string is not UTF-8"))
    }
    pub fn opt<T>(&mut self, f: impl FnOnce(&mut R) -> Res<T>) -> Res<Option<T>> {
        if self.i8()? == 0 {
            Ok(None)
        } else {
            f(self).map(Some)
        }
    }
    pub fn seq<T>(&mut self, f: impl Fn(&mut R) -> Res<T>) -> Res<Vec<T>> {
        let n = self.i32()?;
        let mut out = Vec::new();
        for _ in 0..n.max(0) {
            out.push(f(self)?);
        }
        Ok(out)
    }
    /// ByteArray: i32 length + bytes.
    pub fn bytes(&mut self) -> Res<Vec<u8>> {
        let n = self.i32()?;
        if n < 0 {
            return short();
        }
        Ok(self.take(n as usize)?.to_vec())
    }
}

/// A top-level String argument: the raw UTF-8 bytes, no length prefix.
pub fn top_str(buf: RustBuffer) -> Res<String> {
    String::from_utf8(buf.into_vec()).or_else(|_| generic("string is not UTF-8"))
}

pub fn opt_str_arg(buf: RustBuffer) -> Res<Option<String>> {
    R::new(buf).opt(|r| r.str())
}

// ---------------------------------------------------------------------------------------------
// Records, in the field order of their converters.

#[derive(Clone, Debug, PartialEq)]
pub struct SessionInfo {
    pub server_url: String,
    pub username: String,
    pub token: String,
    pub public_key: Option<String>,
    pub is_anonymous: bool,
}

impl SessionInfo {
    pub fn enc(&self, w: &mut W) {
        w.str(&self.server_url).str(&self.username).str(&self.token).opt_str(&self.public_key).bool(self.is_anonymous);
    }
}

#[derive(Clone, Debug)]
pub struct SpaceMeta {
    pub id: String,
    pub label: String,
    pub kind: Option<String>,
    pub description: Option<String>,
}

impl SpaceMeta {
    pub fn enc(&self, w: &mut W) {
        w.str(&self.id).str(&self.label).opt_str(&self.kind).opt_str(&self.description);
    }
}

#[derive(Clone, Debug)]
pub struct TreeNode {
    pub id: String,
    pub label: String,
    pub order: f64,
    pub page_type: Option<String>,
    pub icon: Option<String>,
    pub color: Option<String>,
    pub kind: Option<String>,
    pub child_count: u32,
    pub meta_json: Option<String>,
    pub parent_id: Option<String>,
    pub updated_at: Option<i64>,
}

impl TreeNode {
    pub fn enc(&self, w: &mut W) {
        w.str(&self.id).str(&self.label).f64(self.order).opt_str(&self.page_type).opt_str(&self.icon);
        w.opt_str(&self.color).opt_str(&self.kind).u32(self.child_count).opt_str(&self.meta_json);
        w.opt_str(&self.parent_id).opt_i64(self.updated_at);
    }
}

#[derive(Clone, Debug)]
pub struct Selection {
    pub anchor: u32,
    pub head: u32,
}

#[derive(Clone, Debug)]
pub struct PeerDto {
    pub client_id: u64,
    pub name: Option<String>,
    pub color: Option<String>,
    pub user_id: Option<String>,
    pub public_key: Option<String>,
    pub cursor: Option<Selection>,
    pub extra_json: Option<String>,
    pub is_local: bool,
}

impl PeerDto {
    pub fn enc(&self, w: &mut W) {
        w.i64(self.client_id as i64).opt_str(&self.name).opt_str(&self.color).opt_str(&self.user_id).opt_str(&self.public_key);
        match &self.cursor {
            None => w.i8(0),
            Some(c) => w.i8(1).u32(c.anchor).u32(c.head),
        };
        w.opt_str(&self.extra_json).bool(self.is_local);
    }
}

/// SpaceSyncDto and DocSyncDto share one layout: 1 Idle, 2 Connecting, 3 Synced, 4 Error(message).
#[derive(Clone, Debug, PartialEq)]
#[allow(dead_code)] // Error: nothing here fails to sync
pub enum Sync {
    Idle,
    Connecting,
    Synced,
    Error(String),
}

impl Sync {
    pub fn enc(&self, w: &mut W) {
        match self {
            Sync::Idle => w.i32(1),
            Sync::Connecting => w.i32(2),
            Sync::Synced => w.i32(3),
            Sync::Error(m) => w.i32(4).str(m),
        };
    }
}

/// ConnectionDto: 1 Disconnected, 2 Connecting(url, stage), 3 Connected(info), 4 Failed(url, error), 5 Offline(info).
pub enum Conn {
    Disconnected,
    Connecting(String, String),
    Connected(SessionInfo),
    Failed(String, String),
    Offline(SessionInfo),
}

impl Conn {
    pub fn enc(&self, w: &mut W) {
        match self {
            Conn::Disconnected => {
                w.i32(1);
            }
            Conn::Connecting(u, s) => {
                w.i32(2).str(u).str(s);
            }
            Conn::Connected(i) => {
                w.i32(3);
                i.enc(w);
            }
            Conn::Failed(u, e) => {
                w.i32(4).str(u).str(e);
            }
            Conn::Offline(i) => {
                w.i32(5);
                i.enc(w);
            }
        }
    }
}

pub fn enc<T>(v: &T, f: impl Fn(&T, &mut W)) -> Vec<u8> {
    let mut w = W::new();
    f(v, &mut w);
    w.0
}

pub fn enc_seq<T>(items: &[T], f: impl Fn(&T, &mut W)) -> Vec<u8> {
    let mut w = W::new();
    w.seq(items, |w, it| f(it, w));
    w.0
}

pub fn enc_opt_str(s: &Option<String>) -> Vec<u8> {
    let mut w = W::new();
    w.opt_str(s);
    w.0
}
