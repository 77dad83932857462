//! Part of the stand-in for the native core (see lib.rs).
//!
//! The in-memory state: session objects, one store per server URL, registered observers.

use crate::json::Json;
use crate::wire::*;
use crate::{RustBuffer, RustCallStatus};
use std::collections::{BTreeMap, HashMap, HashSet};
use std::sync::Mutex;

// ---------------------------------------------------------------------------------------------
// Observers: the vtables the Kotlin side registers, and calls through them.

pub const CHAT: usize = 0;
pub const CONN: usize = 1;
pub const EMBED: usize = 2;
pub const DOC: usize = 3;
pub const SPACE: usize = 4;
pub const SPACES: usize = 5;
/// Method slots per vtable (after free and clone), in the order of init_callback_vtable_* above.
pub const SLOTS: [usize; 6] = [2, 1, 1, 4, 3, 1];

// Slots of the vtables (UniffiVTableCallbackInterface*: free, clone, then these).
pub const CHAT_MESSAGES: usize = 0;
pub const CHAT_TYPING: usize = 1;
pub const DOC_SYNC: usize = 0;
pub const DOC_CONTENT: usize = 1;
pub const DOC_PAYLOAD: usize = 2;
pub const DOC_PEERS: usize = 3;
pub const SPACE_SYNC: usize = 0;
pub const SPACE_TREE: usize = 1;
pub const SPACE_PEERS: usize = 2;

/// Function pointers copied out of a Kotlin vtable struct: free, clone, methods.
#[derive(Clone, Copy)]
pub struct Vt(pub [usize; 6]);

#[derive(Clone, Copy)]
pub struct Obs {
    pub handle: u64,
    pub vt: Vt,
}

type FreeFn = extern "C" fn(u64);
type M1 = extern "C" fn(u64, RustBuffer, *mut u8, *mut RustCallStatus);
type M2 = extern "C" fn(u64, RustBuffer, RustBuffer, *mut u8, *mut RustCallStatus);

/// A call to make once the state lock is released.
pub enum Ev {
    Call { f: usize, handle: u64, args: Vec<Vec<u8>> },
    Free { f: usize, handle: u64 },
}

pub fn dispatch(evs: Vec<Ev>) {
    for ev in evs {
        match ev {
            Ev::Free { f, handle } => {
                if f != 0 {
                    let free: FreeFn = unsafe { std::mem::transmute(f) };
                    free(handle);
                }
            }
            Ev::Call { f, handle, mut args } => {
                if f == 0 {
                    continue;
                }
                // The Kotlin side takes out_return as a non-null Pointer: give it somewhere to point.
                let mut out = [0u8; 16];
                let mut st = RustCallStatus { code: 0, error_buf: RustBuffer::empty() };
                if args.len() == 1 {
                    let m: M1 = unsafe { std::mem::transmute(f) };
                    m(handle, RustBuffer::from_vec(args.remove(0)), out.as_mut_ptr(), &mut st);
                } else {
                    let a = args.remove(0);
                    let m: M2 = unsafe { std::mem::transmute(f) };
                    m(handle, RustBuffer::from_vec(a), RustBuffer::from_vec(args.remove(0)), out.as_mut_ptr(), &mut st);
                }
                drop(st.error_buf.into_vec());
            }
        }
    }
}

// ---------------------------------------------------------------------------------------------
// State

#[derive(Clone, Default)]
pub struct Aw {
    pub name: Option<String>,
    pub color: Option<String>,
    pub user_id: Option<String>,
    pub public_key: Option<String>,
    pub cursor: Option<Selection>,
    pub extra_json: Option<String>,
}

#[derive(Default)]
pub struct Sess {
    pub id: u64,
    /// Server of the current (or last) connection.
    pub url: Option<String>,
    pub info: Option<SessionInfo>,
    pub offline: bool,
    pub cache_dir: String,
    pub keystore: Option<String>,
    pub selected: Option<String>,
    pub space: Option<String>,
    pub space_sync: Option<Sync>,
    pub space_aw: Aw,
    pub doc: Option<String>,
    pub doc_sync: Option<Sync>,
    pub doc_aw: Aw,
    pub channel: Option<String>,
    pub previews: Vec<(String, u32)>,
    pub last_resume: Option<(String, String, String, Option<String>)>,
    pub obs: [Option<Obs>; 6],
}

impl Sess {
    pub fn user(&self) -> Option<&str> {
        self.info.as_ref().map(|i| i.username.as_str())
    }
}

pub struct Node {
    pub id: String,
    pub label: String,
    pub order: f64,
    pub page_type: Option<String>,
    pub meta: Json,
    pub parent: Option<String>,
    pub updated_at: i64,
    /// In the trash (as an entry or inside one).
    pub deleted: bool,
    /// A trash entry: deleted itself, not with a parent.
    pub trash_root: bool,
}

pub struct Space {
    pub id: String,
    pub label: String,
    pub description: Option<String>,
    pub private: bool,
    pub owner: String,
    pub nodes: Vec<Node>,
}

impl Space {
    pub fn meta(&self) -> SpaceMeta {
        SpaceMeta {
            id: self.id.clone(),
            label: self.label.clone(),
            kind: Some(if self.private { "private" } else { "shared" }.to_string()),
            description: self.description.clone(),
        }
    }
    pub fn visible_to(&self, user: &str) -> bool {
        !self.private || self.owner == user
    }
    pub fn node(&self, id: &str) -> Option<&Node> {
        self.nodes.iter().find(|n| n.id == id)
    }
    pub fn node_mut(&mut self, id: &str) -> Option<&mut Node> {
        self.nodes.iter_mut().find(|n| n.id == id)
    }
    pub fn live(&self, id: &str) -> Res<&Node> {
        match self.node(id) {
            Some(n) if !n.deleted => Ok(n),
            _ => generic(format!("no page {} in this space", id)),
        }
    }
    /// Live children of `parent` (None = top level), in order.
    pub fn children(&self, parent: Option<&str>) -> Vec<&Node> {
        let mut v: Vec<&Node> = self.nodes.iter().filter(|n| !n.deleted && n.parent.as_deref() == parent).collect();
        v.sort_by(|a, b| a.order.partial_cmp(&b.order).unwrap_or(std::cmp::Ordering::Equal).then(a.id.cmp(&b.id)));
        v
    }
    /// An order after the last child of `parent`.
    pub fn next_order(&self, parent: Option<&str>) -> f64 {
        self.children(parent).last().map(|n| n.order + 1024.0).unwrap_or(1024.0)
    }
    /// `id` and everything below it, `id` first.
    pub fn subtree(&self, id: &str) -> Vec<String> {
        let mut out = vec![id.to_string()];
        let mut i = 0;
        while i < out.len() {
            let cur = out[i].clone();
            for n in &self.nodes {
                if n.parent.as_deref() == Some(cur.as_str()) && !out.contains(&n.id) {
                    out.push(n.id.clone());
                }
            }
            i += 1;
        }
        out
    }
    pub fn tree_node(&self, n: &Node) -> TreeNode {
        let count = self.nodes.iter().filter(|c| c.parent.as_deref() == Some(n.id.as_str()) && c.deleted == n.deleted && !c.trash_root).count();
        TreeNode {
            id: n.id.clone(),
            label: n.label.clone(),
            order: n.order,
            page_type: n.page_type.clone(),
            icon: n.meta.get("icon").and_then(|v| v.as_str()).map(|s| s.to_string()),
            color: n.meta.get("color").and_then(|v| v.as_str()).map(|s| s.to_string()),
            kind: Some("doc".to_string()),
            child_count: count as u32,
            meta_json: if n.meta.is_empty_obj() { None } else { Some(n.meta.to_string()) },
            parent_id: n.parent.clone(),
            updated_at: Some(n.updated_at),
        }
    }
    /// The live tree, depth first, siblings in order.
    pub fn tree(&self) -> Vec<TreeNode> {
        let mut out = Vec::new();
        let mut stack: Vec<&Node> = self.children(None).into_iter().rev().collect();
        while let Some(n) = stack.pop() {
            out.push(self.tree_node(n));
            stack.extend(self.children(Some(&n.id)).into_iter().rev());
        }
        out
    }
    pub fn trash(&self) -> Vec<TreeNode> {
        let mut v: Vec<&Node> = self.nodes.iter().filter(|n| n.trash_root).collect();
        v.sort_by(|a, b| b.updated_at.cmp(&a.updated_at));
        v.into_iter().map(|n| self.tree_node(n)).collect()
    }
}

#[derive(Default)]
pub struct Server {
    /// username -> password (password sign-in).
    pub users: HashMap<String, String>,
    pub spaces: Vec<Space>,
    pub extra: crate::methods::ServerExtra,
}

impl Server {
    pub fn space(&self, id: &str) -> Res<&Space> {
        self.spaces.iter().find(|s| s.id == id).ok_or_else(|| AErr::Generic(format!("no space {}", id)))
    }
    pub fn space_mut(&mut self, id: &str) -> Res<&mut Space> {
        self.spaces.iter_mut().find(|s| s.id == id).ok_or_else(|| AErr::Generic(format!("no space {}", id)))
    }
    pub fn visible(&self, user: Option<&str>) -> Vec<SpaceMeta> {
        match user {
            None => Vec::new(),
            Some(u) => self.spaces.iter().filter(|s| s.visible_to(u)).map(|s| s.meta()).collect(),
        }
    }
    /// The space holding doc `id`.
    pub fn space_of(&self, id: &str) -> Option<&Space> {
        self.spaces.iter().find(|s| s.node(id).is_some())
    }
}

pub struct World {
    pub next: u64,
    rng: u64,
    /// object handle -> session id (each clone is a handle of its own)
    pub handles: HashMap<u64, u64>,
    pub sessions: BTreeMap<u64, Sess>,
    pub servers: HashMap<String, Server>,
    pub vts: [Option<Vt>; 6],
    /// (cache dir, server URL) -> the spaces last seen there
    pub cache: HashMap<(String, String), Vec<SpaceMeta>>,
    pub revoked: HashSet<String>,
}

pub static WORLD: Mutex<Option<World>> = Mutex::new(None);

/// Runs `f` on the state, then (with the lock released) makes the observer calls it queued.
pub fn with_world<T>(f: impl FnOnce(&mut World, &mut Vec<Ev>) -> T) -> T {
    let mut evs = Vec::new();
    let r = {
        let mut g = WORLD.lock().unwrap_or_else(|e| e.into_inner());
        let w = g.get_or_insert_with(World::new);
        f(w, &mut evs)
    };
    dispatch(evs);
    r
}

pub fn now_ms() -> i64 {
    std::time::SystemTime::now().duration_since(std::time::UNIX_EPOCH).map(|d| d.as_millis() as i64).unwrap_or(0)
}

impl World {
    fn new() -> World {
        let mut seed = [0u8; 8];
        let got = std::fs::File::open("/dev/urandom").and_then(|mut f| std::io::Read::read_exact(&mut f, &mut seed)).is_ok();
        let mut rng = u64::from_le_bytes(seed);
        if !got || rng == 0 {
            rng = (now_ms() as u64) ^ 0x9e3779b97f4a7c15;
        }
        World {
            next: 0,
            rng,
            handles: HashMap::new(),
            sessions: BTreeMap::new(),
            servers: HashMap::new(),
            vts: [None; 6],
            cache: HashMap::new(),
            revoked: HashSet::new(),
        }
    }

    pub fn random(&mut self) -> u64 {
        // xorshift64*
        let mut x = self.rng;
        x ^= x >> 12;
        x ^= x << 25;
        x ^= x >> 27;
        self.rng = x;
        x.wrapping_mul(0x2545f4914f6cdd1d)
    }

    pub fn random_bytes(&mut self, n: usize) -> Vec<u8> {
        (0..n).map(|_| (self.random() >> 24) as u8).collect()
    }

    /// A fresh id in UUID form.
    pub fn new_id(&mut self) -> String {
        let h = crate::sha::hex(&self.random_bytes(16));
        format!("{}-{}-{}-{}-{}", &h[0..8], &h[8..12], &h[12..16], &h[16..20], &h[20..32])
    }

    pub fn next_id(&mut self) -> u64 {
        self.next += 1;
        self.next
    }

    pub fn sid(&self, handle: u64) -> Res<u64> {
        self.handles.get(&handle).copied().ok_or_else(|| AErr::Generic("session object already freed".into()))
    }

    /// The session of a handle passed to a method. As UniFFI's scaffolding does, the method takes
    /// over the handle (the Kotlin side clones one for each call), but the last handle of a
    /// session is kept, so a caller that does not clone still works.
    pub fn use_handle(&mut self, handle: u64) -> Res<u64> {
        let sid = self.sid(handle)?;
        if self.handles.iter().any(|(h, s)| *s == sid && *h != handle) {
            self.handles.remove(&handle);
        }
        Ok(sid)
    }

    pub fn sess(&mut self, sid: u64) -> &mut Sess {
        self.sessions.entry(sid).or_insert_with(Sess::default)
    }

    pub fn server(&mut self, url: &str) -> &mut Server {
        self.servers.entry(url.to_string()).or_insert_with(Server::default)
    }

    /// Server and user of a connected session.
    pub fn online(&self, sid: u64) -> Res<(String, String)> {
        match self.sessions.get(&sid) {
            Some(Sess { url: Some(u), info: Some(i), .. }) => Ok((u.clone(), i.username.clone())),
            _ => Err(AErr::Auth("not signed in".into())),
        }
    }

    /// Server and id of the session's open space.
    pub fn open_space(&self, sid: u64) -> Res<(String, String)> {
        let s = self.sessions.get(&sid);
        match (s.and_then(|s| s.url.clone()), s.and_then(|s| s.space.clone())) {
            (Some(u), Some(sp)) => Ok((u, sp)),
            _ => generic("no space is open"),
        }
    }

    // ----- observer calls

    pub fn set_observer(&mut self, sid: u64, kind: usize, handle: u64, ev: &mut Vec<Ev>) {
        let vt = match self.vts[kind] {
            Some(vt) => vt,
            None => return,
        };
        let old = self.sess(sid).obs[kind].replace(Obs { handle, vt });
        if let Some(o) = old {
            ev.push(Ev::Free { f: o.vt.0[0], handle: o.handle });
        }
    }

    pub fn emit(&self, sid: u64, kind: usize, slot: usize, args: Vec<Vec<u8>>, ev: &mut Vec<Ev>) {
        if let Some(Some(o)) = self.sessions.get(&sid).map(|s| s.obs[kind]) {
            ev.push(Ev::Call { f: o.vt.0[2 + slot], handle: o.handle, args });
        }
    }

    pub fn emit_conn(&self, sid: u64, c: Conn, ev: &mut Vec<Ev>) {
        self.emit(sid, CONN, 0, vec![enc(&c, Conn::enc)], ev);
    }

    /// Sessions connected to `url` (optionally: with `space` open).
    pub fn viewers(&self, url: &str, space: Option<&str>) -> Vec<u64> {
        self.sessions
            .values()
            .filter(|s| s.url.as_deref() == Some(url) && s.info.is_some() && (space.is_none() || s.space.as_deref() == space))
            .map(|s| s.id)
            .collect()
    }

    pub fn emit_spaces(&mut self, sid: u64, ev: &mut Vec<Ev>) {
        let (url, user, sel) = match self.sessions.get(&sid) {
            Some(s) => (s.url.clone(), s.user().map(|u| u.to_string()), s.selected.clone()),
            None => return,
        };
        let list = match (&url, &user) {
            (Some(u), Some(_)) => {
                let list = self.server(u).visible(user.as_deref());
                self.remember_spaces(sid, &list);
                list
            }
            _ => Vec::new(),
        };
        self.emit(sid, SPACES, 0, vec![enc_seq(&list, SpaceMeta::enc), enc_opt_str(&sel)], ev);
    }

    pub fn remember_spaces(&mut self, sid: u64, list: &[SpaceMeta]) {
        if let Some(s) = self.sessions.get(&sid) {
            if let Some(u) = &s.url {
                let key = (s.cache_dir.clone(), u.clone());
                self.cache.insert(key, list.to_vec());
            }
        }
    }

    pub fn notify_spaces(&mut self, url: &str, ev: &mut Vec<Ev>) {
        for sid in self.viewers(url, None) {
            self.emit_spaces(sid, ev);
        }
    }

    pub fn notify_tree(&mut self, url: &str, space: &str, ev: &mut Vec<Ev>) {
        let tree = match self.server(url).space(space) {
            Ok(sp) => enc_seq(&sp.tree(), TreeNode::enc),
            Err(_) => return,
        };
        for sid in self.viewers(url, Some(space)) {
            self.emit(sid, SPACE, SPACE_TREE, vec![tree.clone()], ev);
        }
        crate::docs::notify_payloads(self, url, space, ev);
    }

    pub fn set_space_sync(&mut self, sid: u64, st: Sync, ev: &mut Vec<Ev>) {
        self.sess(sid).space_sync = Some(st.clone());
        self.emit(sid, SPACE, SPACE_SYNC, vec![enc(&st, Sync::enc)], ev);
    }

    fn peer(s: &Sess, aw: &Aw, viewer: u64) -> PeerDto {
        let info = s.info.as_ref();
        PeerDto {
            client_id: s.id,
            name: aw.name.clone().or_else(|| info.map(|i| i.username.clone())),
            color: aw.color.clone(),
            user_id: aw.user_id.clone().or_else(|| info.map(|i| i.username.clone())),
            public_key: aw.public_key.clone().or_else(|| info.and_then(|i| i.public_key.clone())),
            cursor: aw.cursor.clone(),
            extra_json: aw.extra_json.clone(),
            is_local: s.id == viewer,
        }
    }

    /// Everyone with the viewer's space open, the viewer included.
    pub fn space_peers(&self, viewer: u64) -> Vec<PeerDto> {
        let me = match self.sessions.get(&viewer) {
            Some(s) if s.space.is_some() => s,
            _ => return Vec::new(),
        };
        self.sessions
            .values()
            .filter(|s| s.url == me.url && s.info.is_some() && s.space == me.space)
            .map(|s| Self::peer(s, &s.space_aw, viewer))
            .collect()
    }

    pub fn doc_peers(&self, viewer: u64) -> Vec<PeerDto> {
        let me = match self.sessions.get(&viewer) {
            Some(s) if s.doc.is_some() => s,
            _ => return Vec::new(),
        };
        self.sessions
            .values()
            .filter(|s| s.url == me.url && s.info.is_some() && s.doc == me.doc)
            .map(|s| Self::peer(s, &s.doc_aw, viewer))
            .collect()
    }

    pub fn notify_space_peers(&self, url: &str, space: &str, ev: &mut Vec<Ev>) {
        for sid in self.viewers(url, Some(space)) {
            let peers = enc_seq(&self.space_peers(sid), PeerDto::enc);
            self.emit(sid, SPACE, SPACE_PEERS, vec![peers], ev);
        }
    }

    pub fn notify_doc_peers(&self, url: &str, doc: &str, ev: &mut Vec<Ev>) {
        for s in self.sessions.values().filter(|s| s.url.as_deref() == Some(url) && s.info.is_some() && s.doc.as_deref() == Some(doc)) {
            let peers = enc_seq(&self.doc_peers(s.id), PeerDto::enc);
            self.emit(s.id, DOC, DOC_PEERS, vec![peers], ev);
        }
    }

    /// Leaves the open space (and with it the doc and channel): the others see the peer go.
    pub fn leave_space(&mut self, sid: u64, ev: &mut Vec<Ev>) {
        self.leave_doc(sid, ev);
        let s = self.sess(sid);
        let url = s.url.clone();
        let old = s.space.take();
        s.space_sync = None;
        if let (Some(u), Some(sp)) = (url, old) {
            self.notify_space_peers(&u, &sp, ev);
        }
    }

    pub fn leave_doc(&mut self, sid: u64, ev: &mut Vec<Ev>) {
        let s = self.sess(sid);
        let url = s.url.clone();
        let old = s.doc.take();
        s.doc_sync = None;
        if let (Some(u), Some(d)) = (url, old) {
            self.notify_doc_peers(&u, &d, ev);
        }
    }

    /// Drops a session: its observers are freed, the others see it leave.
    pub fn drop_session(&mut self, sid: u64, ev: &mut Vec<Ev>) {
        self.leave_space(sid, ev);
        if let Some(s) = self.sessions.remove(&sid) {
            for o in s.obs.iter().flatten() {
                ev.push(Ev::Free { f: o.vt.0[0], handle: o.handle });
            }
        }
    }
}
