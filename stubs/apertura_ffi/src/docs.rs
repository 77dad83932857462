//! Part of the stand-in for the native core (see lib.rs).
//!
//! Docs: the content of each page (a ProseMirror JSON document), edits of the open doc, uploads,
//! search, previews and doc presence.

use crate::json::Json;
use crate::methods::*;
use crate::pm;
use crate::wire::*;
use crate::world::*;
use crate::{RustBuffer, RustCallStatus, Val};
use std::collections::HashMap;

pub struct DocData {
    pub pm: Json,
    pub code: String,
}

pub struct Upload {
    pub doc: String,
    pub filename: String,
    pub mime: String,
    pub data: Vec<u8>,
}

#[derive(Default)]
pub struct Docs {
    pub docs: HashMap<String, DocData>,
    pub uploads: HashMap<String, Upload>,
}

/// The page `id` (it must be a node of a space of the server) and its content, made on first use.
pub fn doc_mut<'a>(w: &'a mut World, url: &str, id: &str) -> Res<&'a mut DocData> {
    let label = match w.server(url).space_of(id) {
        Some(sp) => sp.node(id).map(|n| n.label.clone()).unwrap_or_default(),
        None => return generic(format!("no page {}", id)),
    };
    Ok(w.server(url).extra.docs.docs.entry(id.to_string()).or_insert_with(|| DocData { pm: pm::new_doc(&label), code: String::new() }))
}

fn open_doc_of(w: &World, sid: u64) -> Res<(String, String)> {
    let s = w.sessions.get(&sid);
    match (s.and_then(|s| s.url.clone()), s.and_then(|s| s.doc.clone())) {
        (Some(u), Some(d)) => Ok((u, d)),
        _ => generic("no doc is open"),
    }
}

fn title_of(w: &mut World, url: &str, id: &str) -> Option<String> {
    let label = w.server(url).space_of(id).and_then(|sp| sp.node(id)).map(|n| n.label.clone());
    let header = w.server(url).extra.docs.docs.get(id).and_then(|d| pm::header_text(&d.pm)).filter(|h| !h.is_empty());
    header.or(label)
}

fn content_dto(w: &mut World, url: &str, id: &str) -> Res<Vec<u8>> {
    let md = pm::to_markdown(&doc_mut(w, url, id)?.pm);
    let title = title_of(w, url, id);
    let mut o = W::new();
    o.str(id).str(&md).opt_str(&title);
    Ok(o.0)
}

fn payload_dto(w: &mut World, url: &str, id: &str) -> Res<Vec<u8>> {
    let mut o = W(content_dto(w, url, id)?);
    let (children, meta) = match w.server(url).space_of(id) {
        Some(sp) => {
            let kids: Vec<TreeNode> = sp.children(Some(id)).into_iter().map(|n| sp.tree_node(n)).collect();
            let meta = sp.node(id).map(|n| sp.tree_node(n).meta_json).unwrap_or(None);
            (kids, meta)
        }
        None => (Vec::new(), None),
    };
    o.seq(&children, |o, n| n.enc(o));
    o.opt_str(&meta);
    Ok(o.0)
}

fn preview_dto(w: &mut World, url: &str, id: &str, max: u32) -> Res<Vec<u8>> {
    let blocks: Vec<(String, String, String, usize)> = pm::blocks(&doc_mut(w, url, id)?.pm).into_iter().filter(|b| !b.2.is_empty()).take(max as usize).collect();
    let mut o = W::new();
    o.opt_str(&title_of(w, url, id));
    o.seq(&blocks, |o, b| {
        o.str(&b.0).str(&b.2);
    });
    Ok(o.0)
}

/// After a change of doc `id`: everyone with it open gets the content, watchers their preview.
pub fn notify_doc(w: &mut World, url: &str, id: &str, ev: &mut Vec<Ev>) {
    let content = match content_dto(w, url, id) {
        Ok(c) => c,
        Err(_) => return,
    };
    let viewers: Vec<u64> = w.sessions.values().filter(|s| s.url.as_deref() == Some(url) && s.doc.as_deref() == Some(id)).map(|s| s.id).collect();
    for sid in viewers {
        w.emit(sid, DOC, DOC_CONTENT, vec![content.clone()], ev);
    }
    let watchers: Vec<(u64, u32)> = w
        .sessions
        .values()
        .filter(|s| s.url.as_deref() == Some(url))
        .flat_map(|s| s.previews.iter().filter(|p| p.0 == id).map(move |p| (s.id, p.1)))
        .collect();
    for (sid, max) in watchers {
        if let Ok(p) = preview_dto(w, url, id, max) {
            w.emit(sid, EMBED, 0, vec![id.as_bytes().to_vec(), p], ev);
        }
    }
}

/// After a tree change: who has a doc of the space open gets its payload (children, meta) again.
pub fn notify_payloads(w: &mut World, url: &str, space: &str, ev: &mut Vec<Ev>) {
    let open: Vec<(u64, String)> = w
        .sessions
        .values()
        .filter(|s| s.url.as_deref() == Some(url) && s.doc.is_some())
        .map(|s| (s.id, s.doc.clone().unwrap_or_default()))
        .collect();
    for (sid, doc) in open {
        let in_space = w.server(url).space(space).map(|sp| sp.live(&doc).is_ok()).unwrap_or(false);
        if in_space {
            if let Ok(p) = payload_dto(w, url, &doc) {
                w.emit(sid, DOC, DOC_PAYLOAD, vec![p], ev);
            }
        }
    }
}

fn set_doc_sync(w: &mut World, sid: u64, st: Sync, ev: &mut Vec<Ev>) {
    w.sess(sid).doc_sync = Some(st.clone());
    w.emit(sid, DOC, DOC_SYNC, vec![enc(&st, Sync::enc)], ev);
}

fn open_doc(w: &mut World, sid: u64, id: &str, local: bool, ev: &mut Vec<Ev>) -> Res<Val> {
    let url = match (local, w.online(sid)) {
        (_, Ok((url, user))) => {
            let visible = w.server(&url).space_of(id).map(|sp| sp.visible_to(&user) && sp.live(id).is_ok()).unwrap_or(false);
            if !visible {
                return generic(format!("no page {}", id));
            }
            url
        }
        (true, Err(_)) => w.sess(sid).url.clone().ok_or_else(|| AErr::Generic("no server known yet".into()))?,
        (false, Err(e)) => return Err(e),
    };
    doc_mut(w, &url, id)?;
    w.leave_doc(sid, ev);
    w.sess(sid).doc = Some(id.to_string());
    set_doc_sync(w, sid, if local { Sync::Idle } else { Sync::Connecting }, ev);
    let payload = payload_dto(w, &url, id)?;
    w.emit(sid, DOC, DOC_PAYLOAD, vec![payload], ev);
    let content = content_dto(w, &url, id)?;
    w.emit(sid, DOC, DOC_CONTENT, vec![content], ev);
    if !local {
        set_doc_sync(w, sid, Sync::Synced, ev);
    }
    w.notify_doc_peers(&url, id, ev);
    unit()
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_open_doc(doc_id: RustBuffer), |w, sid, ev| {
    let id = top_str(doc_id)?;
    open_doc(w, sid, &id, false, ev)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_open_local_doc(doc_id: RustBuffer), |w, sid, ev| {
    let id = top_str(doc_id)?;
    open_doc(w, sid, &id, true, ev)
});

/// Changes the open doc and returns its new editor JSON; the change reaches everyone.
fn edit_doc(w: &mut World, sid: u64, ev: &mut Vec<Ev>, f: impl FnOnce(&mut DocData) -> Res<()>) -> Res<Json> {
    let (url, id) = open_doc_of(w, sid)?;
    let d = doc_mut(w, &url, &id)?;
    f(d)?;
    let out = d.pm.clone();
    if let Some(sp) = w.server(&url).spaces.iter_mut().find(|sp| sp.node(&id).is_some()) {
        if let Some(n) = sp.node_mut(&id) {
            n.updated_at = now_ms();
        }
    }
    notify_doc(w, &url, &id, ev);
    Ok(out)
}

fn apply(w: &mut World, sid: u64, ev: &mut Vec<Ev>, op: impl FnOnce(&Json) -> Option<Json>) -> Res<Val> {
    let out = edit_doc(w, sid, ev, |d| match op(&d.pm) {
        Some(n) => {
            d.pm = n;
            Ok(())
        }
        None => generic("the edit does not fit the document"),
    })?;
    ret_str(&out.to_string())
}

fn path_arg(buf: RustBuffer) -> Res<Vec<usize>> {
    R::new(buf).seq(|r| r.i32().map(|i| i as u32 as usize))
}

fn u(i: i32) -> usize {
    i as u32 as usize
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_text_input(block_idx: i32, from: i32, length: i32, text: RustBuffer), |w, sid, ev| {
    let t = top_str(text)?;
    apply(w, sid, ev, |d| pm::text_input(d, &[u(block_idx)], u(from), u(length), &t))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_text_input_at_path(path: RustBuffer, from: i32, length: i32, text: RustBuffer), |w, sid, ev| {
    let (p, t) = (path_arg(path)?, top_str(text)?);
    apply(w, sid, ev, |d| pm::text_input(d, &p, u(from), u(length), &t))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_split_block(block_idx: i32, from: i32), |w, sid, ev| {
    apply(w, sid, ev, |d| pm::split_block(d, u(block_idx), u(from)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_join_backward(block_idx: i32), |w, sid, ev| {
    apply(w, sid, ev, |d| pm::join_backward(d, u(block_idx)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_multi_block_replace(from_block: i32, from_offset: i32, to_block: i32, to_offset: i32, replacement: RustBuffer), |w, sid, ev| {
    let t = top_str(replacement)?;
    apply(w, sid, ev, |d| pm::multi_block_replace(d, u(from_block), u(from_offset), u(to_block), u(to_offset), &t))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_split_list_item(path: RustBuffer, from: i32), |w, sid, ev| {
    let p = path_arg(path)?;
    apply(w, sid, ev, |d| pm::split_list_item(d, &p, u(from)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_join_list_item(path: RustBuffer), |w, sid, ev| {
    let p = path_arg(path)?;
    apply(w, sid, ev, |d| pm::join_list_item(d, &p))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_apply_open_doc_editor_command(cmd_name: RustBuffer, cmd_arg: RustBuffer, anchor: i32, head: i32), |w, sid, ev| {
    let (name, arg) = (top_str(cmd_name)?, top_str(cmd_arg)?);
    let out = edit_doc(w, sid, ev, |d| {
        d.pm = pm::command(&d.pm, &name, &arg, u(anchor), u(head)).map_err(AErr::Generic)?;
        Ok(())
    })?;
    ret_str(&out.to_string())
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_open_doc_editor_json(), |w, sid, ev| {
    let json = match open_doc_of(w, sid) {
        Ok((url, id)) => Some(doc_mut(w, &url, &id)?.pm.to_string()),
        Err(_) => None,
    };
    Ok(Val::Buf(enc_opt_str(&json)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_open_doc_code_text(), |w, sid, ev| {
    let code = match open_doc_of(w, sid) {
        Ok((url, id)) => Some(doc_mut(w, &url, &id)?.code.clone()),
        Err(_) => None,
    };
    Ok(Val::Buf(enc_opt_str(&code)))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_open_doc_code_text(text: RustBuffer), |w, sid, ev| {
    let t = top_str(text)?;
    edit_doc(w, sid, ev, |d| {
        d.code = t;
        Ok(())
    })?;
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_write_open_doc_markdown(body: RustBuffer), |w, sid, ev| {
    let md = top_str(body)?;
    edit_doc(w, sid, ev, |d| {
        let header = pm::header_text(&d.pm);
        d.pm = pm::from_markdown(&md, header.as_deref());
        Ok(())
    })?;
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_set_doc_header_text(text: RustBuffer), |w, sid, ev| {
    let t = top_str(text)?;
    let (url, id) = open_doc_of(w, sid)?;
    let changed = pm::set_header_text(&mut doc_mut(w, &url, &id)?.pm, &t);
    if changed {
        notify_doc(w, &url, &id, ev);
    }
    boolean(changed)
});

fn export(w: &mut World, sid: u64, f: impl FnOnce(&Json, &str) -> String, fallback: &str) -> Res<Val> {
    let (url, id) = open_doc_of(w, sid)?;
    let title = title_of(w, &url, &id).unwrap_or_else(|| fallback.to_string());
    let d = doc_mut(w, &url, &id)?;
    ret_str(&f(&d.pm, &title))
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_markdown(), |w, sid, ev| export(w, sid, |d, _| pm::to_markdown(d), ""));
async_m!(uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_plain_text(), |w, sid, ev| export(w, sid, |d, _| pm::to_plain(d), ""));
async_m!(uniffi_apertura_ffi_fn_method_aperturasession_export_open_doc_html(fallback: RustBuffer), |w, sid, ev| {
    let fb = top_str(fallback)?;
    export(w, sid, |d, t| pm::to_html(d, t), &fb)
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_doc() -> RustBuffer, |w, sid, ev| {
    let mut o = W::new();
    match open_doc_of(w, sid) {
        Ok((url, id)) => {
            o.i8(1);
            o.0.extend(content_dto(w, &url, &id)?);
        }
        Err(_) => {
            o.i8(0);
        }
    }
    Ok(buf(o.0))
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_doc_sync() -> RustBuffer, |w, sid, ev| {
    let mut o = W::new();
    match &w.sess(sid).doc_sync {
        Some(st) => {
            o.i8(1);
            st.enc(&mut o);
        }
        None => {
            o.i8(0);
        }
    }
    Ok(buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_upload_file(doc_id: RustBuffer, data: RustBuffer, filename: RustBuffer, mime_type: RustBuffer), |w, sid, ev| {
    let (doc, bytes, name, mime) = (top_str(doc_id)?, R::new(data).bytes()?, top_str(filename)?, top_str(mime_type)?);
    let (url, _) = w.online(sid)?;
    if w.server(&url).space_of(&doc).is_none() {
        return generic(format!("no page {}", doc));
    }
    let id = w.new_id();
    let size = bytes.len() as i64;
    let mime = if mime.is_empty() { None } else { Some(mime) };
    w.server(&url).extra.docs.uploads.insert(id.clone(), Upload { doc, filename: name.clone(), mime: mime.clone().unwrap_or_default(), data: bytes });
    let mut o = W::new();
    o.str(&id).str(&name).opt_str(&mime).i64(size);
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_download_upload(doc_id: RustBuffer, upload_id: RustBuffer), |w, sid, ev| {
    let (_doc, id) = (top_str(doc_id)?, top_str(upload_id)?);
    let url = w.sess(sid).url.clone().ok_or_else(|| AErr::Auth("not signed in".into()))?;
    let up = w.server(&url).extra.docs.uploads.get(&id).ok_or_else(|| AErr::Generic(format!("no upload {}", id)))?;
    let mut o = W::new();
    o.i32(up.data.len() as i32);
    o.0.extend_from_slice(&up.data);
    let _ = (&up.doc, &up.filename, &up.mime);
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_doc_preview(doc_id: RustBuffer, max_lines: i32), |w, sid, ev| {
    let id = top_str(doc_id)?;
    let (url, _) = w.online(sid)?;
    Ok(Val::Buf(preview_dto(w, &url, &id, max_lines as u32)?))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_watch_doc_preview(doc_id: RustBuffer, max_lines: i32), |w, sid, ev| {
    let id = top_str(doc_id)?;
    let (url, _) = w.online(sid)?;
    let p = preview_dto(w, &url, &id, max_lines as u32)?;
    let s = w.sess(sid);
    s.previews.retain(|x| x.0 != id);
    s.previews.push((id.clone(), max_lines as u32));
    w.emit(sid, EMBED, 0, vec![id.into_bytes(), p], ev);
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_search_docs(query: RustBuffer, limit: RustBuffer), |w, sid, ev| {
    let (q, limit) = (top_str(query)?, R::new(limit).opt(|r| r.i32())?);
    let (url, user) = w.online(sid)?;
    let needle = q.trim().to_lowercase();
    let mut hits: Vec<(f64, Vec<u8>, String)> = Vec::new();
    if !needle.is_empty() {
        let srv = w.server(&url);
        for sp in srv.spaces.iter().filter(|s| s.visible_to(&user)) {
            for n in sp.nodes.iter().filter(|n| !n.deleted) {
                let text = srv.extra.docs.docs.get(&n.id).map(|d| pm::to_plain(&d.pm)).unwrap_or_default();
                let in_label = n.label.to_lowercase().contains(&needle);
                let at = text.to_lowercase().find(&needle);
                if !in_label && at.is_none() {
                    continue;
                }
                let snippet = match at {
                    Some(_) => text.lines().find(|l| l.to_lowercase().contains(&needle)).unwrap_or("").chars().take(160).collect(),
                    None => n.label.clone(),
                };
                let rank = if in_label { 2.0 } else { 0.0 } + if at.is_some() { 1.0 } else { 0.0 };
                let mut o = W::new();
                o.str(&n.id).opt_str(&n.parent).str(&n.label).opt_str(&Some("doc".into())).opt_str(&n.page_type);
                o.str(&snippet).f64(rank).opt_str(&Some(sp.id.clone()));
                hits.push((rank, o.0, n.label.clone()));
            }
        }
    }
    hits.sort_by(|a, b| b.0.partial_cmp(&a.0).unwrap_or(std::cmp::Ordering::Equal).then(a.2.cmp(&b.2)));
    hits.truncate(limit.map(|l| l as u32 as usize).unwrap_or(50));
    let mut o = W::new();
    o.i32(hits.len() as i32);
    for h in hits {
        o.0.extend(h.1);
    }
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_graph_reference_edges(node_ids: RustBuffer), |w, sid, ev| {
    let ids = R::new(node_ids).seq(|r| r.str())?;
    let url = w.sess(sid).url.clone().ok_or_else(|| AErr::Auth("not signed in".into()))?;
    let mut o = W::new();
    let mut edges = Vec::new();
    for id in &ids {
        if let Some(d) = w.server(&url).extra.docs.docs.get(id) {
            let mut refs = Vec::new();
            pm::references(&d.pm, &mut refs);
            edges.extend(refs.into_iter().filter(|t| ids.contains(t) && t != id).map(|t| (id.clone(), t)));
        }
    }
    o.seq(&edges, |o, e| {
        o.str(&e.0).str(&e.1);
    });
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_publish_doc_awareness(name: RustBuffer, color: RustBuffer, user_id: RustBuffer, public_key: RustBuffer, selection: RustBuffer), |w, sid, ev| {
    let (n, c, uid, pk) = (top_str(name)?, top_str(color)?, top_str(user_id)?, top_str(public_key)?);
    let mut r = R::new(selection);
    let sel = Selection { anchor: r.i32()? as u32, head: r.i32()? as u32 };
    let some = |s: String| if s.is_empty() { None } else { Some(s) };
    let s = w.sess(sid);
    let extra = s.doc_aw.extra_json.take();
    s.doc_aw = Aw { name: some(n), color: some(c), user_id: some(uid), public_key: some(pk), cursor: Some(sel), extra_json: extra };
    if let Ok((url, id)) = open_doc_of(w, sid) {
        w.notify_doc_peers(&url, &id, ev);
    }
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_publish_doc_awareness_custom(json: RustBuffer), |w, sid, ev| {
    let patch = Json::parse(&top_str(json)?).or_else(|_| generic("awareness must be JSON"))?;
    // Top-level keys merge into what was published before (null drops a key), so separately
    // published keys (a cursor, a drag, a live location) do not erase each other.
    let s = w.sess(sid);
    let mut cur = s.doc_aw.extra_json.as_deref().and_then(|t| Json::parse(t).ok()).filter(|c| matches!(c, Json::Obj(_))).unwrap_or_else(Json::obj);
    match &patch {
        Json::Obj(m) => m.iter().for_each(|(k, v)| if *v == Json::Null { cur.remove(k) } else { cur.set(k, v.clone()) }),
        _ => cur = patch,
    }
    s.doc_aw.extra_json = Some(cur.to_string());
    if let Ok((url, id)) = open_doc_of(w, sid) {
        w.notify_doc_peers(&url, &id, ev);
    }
    unit()
});
