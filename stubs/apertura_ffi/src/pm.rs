//! Part of the stand-in for the native core (see lib.rs).
//!
//! ProseMirror documents as JSON: the editor's edit operations (the same rules as the app's
//! editor/PMNodeMutate.kt, which applies them optimistically), block commands, and conversion
//! to markdown, plain text and HTML.

use crate::json::Json;

const INLINE_BLOCKS: &[&str] = &["paragraph", "heading", "blockquote", "codeBlock", "listItem"];
const CONTAINER_NODES: &[&str] = &[
    "doc", "paragraph", "heading", "bulletList", "orderedList", "listItem", "blockquote", "codeBlock", "callout",
    "collapsible", "accordion", "accordionItem",
];
const ATOM_TYPES: &[&str] = &[
    "hardBreak", "horizontalRule", "docLink", "docEmbed", "fileBlock", "mathBlock", "mathInline", "kbd", "proseIcon",
    "badge", "button", "mention", "metaField",
];
const SIZED_CONTAINERS: &[&str] = &[
    "paragraph", "heading", "bulletList", "orderedList", "listItem", "codeBlock", "blockquote", "callout",
    "collapsible", "accordion", "accordionItem", "documentHeader", "documentMeta",
];

pub fn ty(n: &Json) -> &str {
    n.get("type").and_then(|t| t.as_str()).unwrap_or("unknown")
}

pub fn kids(n: &Json) -> Vec<Json> {
    n.get("content").and_then(|c| c.as_arr()).cloned().unwrap_or_default()
}

fn with_kids(n: &Json, c: Vec<Json>) -> Json {
    let mut out = n.clone();
    if c.is_empty() {
        out.remove("content");
    } else {
        out.set("content", Json::Arr(c));
    }
    out
}

fn marks(n: &Json) -> Vec<Json> {
    n.get("marks").and_then(|m| m.as_arr()).cloned().unwrap_or_default()
}

fn text_of(n: &Json) -> &str {
    n.get("text").and_then(|t| t.as_str()).unwrap_or("")
}

pub fn text(s: &str, m: Vec<Json>) -> Json {
    let t = Json::obj().with("type", Json::str("text")).with("text", Json::str(s));
    if m.is_empty() {
        t
    } else {
        t.with("marks", Json::Arr(m))
    }
}

pub fn node(t: &str, content: Vec<Json>) -> Json {
    with_kids(&Json::obj().with("type", Json::str(t)), content)
}

pub fn size(n: &Json) -> usize {
    let t = ty(n);
    if t == "text" {
        text_of(n).chars().count()
    } else if t == "doc" {
        kids(n).iter().map(size).sum()
    } else if ATOM_TYPES.contains(&t) {
        1
    } else if SIZED_CONTAINERS.contains(&t) {
        2 + kids(n).iter().map(size).sum::<usize>()
    } else {
        0
    }
}

fn inline_content(n: &Json) -> Vec<Json> {
    if INLINE_BLOCKS.contains(&ty(n)) {
        kids(n)
    } else {
        Vec::new()
    }
}

fn with_inline(n: &Json, runs: Vec<Json>) -> Json {
    if INLINE_BLOCKS.contains(&ty(n)) {
        with_kids(n, runs)
    } else {
        n.clone()
    }
}

fn coalesce(runs: Vec<Json>) -> Vec<Json> {
    let mut out: Vec<Json> = Vec::new();
    for r in runs {
        if let Some(last) = out.last_mut() {
            if ty(&r) == "text" && ty(last) == "text" && marks(last) == marks(&r) {
                *last = text(&format!("{}{}", text_of(last), text_of(&r)), marks(&r));
                continue;
            }
        }
        out.push(r);
    }
    out
}

fn mark_context(offset: usize, runs: &[Json]) -> Vec<Json> {
    let mut consumed = 0;
    let mut last = Vec::new();
    for r in runs {
        if consumed >= offset {
            return if ty(r) == "text" { marks(r) } else { last };
        }
        if ty(r) == "text" {
            last = marks(r);
        }
        consumed += size(r);
        if consumed >= offset {
            return last;
        }
    }
    last
}

fn split_chars(s: &str, at: usize) -> (String, String) {
    let at = at.min(s.chars().count());
    (s.chars().take(at).collect(), s.chars().skip(at).collect())
}

pub fn replace_inline(block: &Json, from: usize, length: usize, t: &str) -> Json {
    let runs = inline_content(block);
    let inherit = mark_context(from, &runs);
    let end = from + length;
    let (mut before, mut after) = (Vec::new(), Vec::new());
    let mut consumed = 0;
    for r in &runs {
        let (rs, re) = (consumed, consumed + size(r));
        if re <= from {
            before.push(r.clone());
        } else if rs >= end {
            after.push(r.clone());
        } else if ty(r) == "text" {
            let s = text_of(r);
            if rs < from {
                let (k, _) = split_chars(s, from - rs);
                if !k.is_empty() {
                    before.push(text(&k, marks(r)));
                }
            }
            if re > end {
                let (_, k) = split_chars(s, end - rs);
                if !k.is_empty() {
                    after.push(text(&k, marks(r)));
                }
            }
        }
        consumed = re;
    }
    if !t.is_empty() {
        before.push(text(t, inherit));
    }
    before.extend(after);
    with_inline(block, coalesce(before))
}

fn splitting_inline(block: &Json, from: usize) -> (Json, Vec<Json>) {
    let (mut left, mut right) = (Vec::new(), Vec::new());
    let mut consumed = 0;
    let mut emitted = false;
    for r in inline_content(block) {
        let rsz = size(&r);
        if !emitted && consumed + rsz >= from {
            let local = from - consumed;
            if ty(&r) == "text" {
                let (l, rr) = split_chars(text_of(&r), local);
                if !l.is_empty() {
                    left.push(text(&l, marks(&r)));
                }
                if !rr.is_empty() {
                    right.push(text(&rr, marks(&r)));
                }
            } else if local > 0 {
                left.push(r.clone());
            } else {
                right.push(r.clone());
            }
            emitted = true;
        } else if !emitted {
            left.push(r.clone());
        } else {
            right.push(r.clone());
        }
        consumed += rsz;
    }
    (with_inline(block, left), right)
}

fn is_container(n: &Json) -> bool {
    CONTAINER_NODES.contains(&ty(n))
}

fn node_at<'a>(n: &'a Json, path: &[usize]) -> Option<&'a Json> {
    if path.is_empty() {
        return Some(n);
    }
    if !is_container(n) {
        return None;
    }
    match n.get("content").and_then(|c| c.as_arr()) {
        Some(c) if path[0] < c.len() => node_at(&c[path[0]], &path[1..]),
        _ => None,
    }
}

fn replacing(n: &Json, path: &[usize], f: &dyn Fn(&Json) -> Option<Json>) -> Option<Json> {
    if path.is_empty() {
        return f(n);
    }
    if !is_container(n) {
        return None;
    }
    let mut c = kids(n);
    if path[0] >= c.len() {
        return None;
    }
    c[path[0]] = replacing(&c[path[0]], &path[1..], f)?;
    Some(with_kids(n, c))
}

fn top(doc: &Json, i: usize) -> Option<Json> {
    if ty(doc) != "doc" {
        return None;
    }
    kids(doc).get(i).cloned()
}

pub fn text_input(doc: &Json, path: &[usize], from: usize, length: usize, t: &str) -> Option<Json> {
    match path.len() {
        0 => None,
        1 => {
            let b = top(doc, path[0])?;
            let mut c = kids(doc);
            c[path[0]] = replace_inline(&b, from, length, t);
            Some(with_kids(doc, c))
        }
        _ => replacing(doc, path, &|n| Some(replace_inline(n, from, length, t))),
    }
}

pub fn split_block(doc: &Json, bi: usize, from: usize) -> Option<Json> {
    let b = top(doc, bi)?;
    let (left, rc) = splitting_inline(&b, from);
    let right = if ty(&b) == "heading" { node("paragraph", rc) } else { with_inline(&b, rc) };
    let mut c = kids(doc);
    c[bi] = left;
    c.insert(bi + 1, right);
    Some(with_kids(doc, c))
}

pub fn join_backward(doc: &Json, bi: usize) -> Option<Json> {
    if bi == 0 {
        return None;
    }
    let (prev, cur) = (top(doc, bi - 1)?, top(doc, bi)?);
    let mut c = kids(doc);
    c[bi - 1] = appending_to_last_inline(&prev, inline_content(&cur))?;
    c.remove(bi);
    Some(with_kids(doc, c))
}

/// `runs` appended to the last block holding inline content inside `n` (a list's last item's
/// paragraph, a callout's last paragraph); None when it holds none.
fn appending_to_last_inline(n: &Json, runs: Vec<Json>) -> Option<Json> {
    let mut c = kids(n);
    if INLINE_BLOCKS.contains(&ty(n)) && ty(n) != "listItem" {
        c.extend(runs);
    } else {
        let last = appending_to_last_inline(c.last().filter(|_| is_container(n))?, runs)?;
        *c.last_mut()? = last;
    }
    Some(with_kids(n, c))
}

pub fn multi_block_replace(doc: &Json, fb: usize, fo: usize, tb: usize, to: usize, rep: &str) -> Option<Json> {
    if fb > tb {
        return None;
    }
    if fb == tb {
        return text_input(doc, &[fb], fo, to.saturating_sub(fo), rep);
    }
    let (from, tob) = (top(doc, fb)?, top(doc, tb)?);
    let (left, _) = splitting_inline(&from, fo);
    let (_, right) = splitting_inline(&tob, to);
    let mut mid = inline_content(&left);
    let trailing = mid.iter().rev().find(|r| ty(r) == "text").map(marks).unwrap_or_default();
    if !rep.is_empty() {
        mid.push(text(rep, trailing));
    }
    mid.extend(right);
    let mut c = kids(doc);
    c.drain(fb + 1..=tb);
    c[fb] = with_inline(&from, coalesce(mid));
    Some(with_kids(doc, c))
}

fn list_items(list: &Json) -> Option<Vec<Json>> {
    match ty(list) {
        "bulletList" | "orderedList" => Some(kids(list)),
        _ => None,
    }
}

pub fn split_list_item(doc: &Json, path: &[usize], from: usize) -> Option<Json> {
    if path.len() < 3 {
        return split_block(doc, path.first().copied().unwrap_or(0), from);
    }
    let list_path = &path[..path.len() - 2];
    let ii = path[path.len() - 2];
    let list = node_at(doc, list_path)?;
    let mut items = list_items(list)?;
    let item = items.get(ii)?.clone();
    let pi = path[path.len() - 1];
    let mut ic = kids(&item);
    if ty(&item) != "listItem" || ic.get(pi).map(ty) != Some("paragraph") {
        return None;
    }
    let (lp, rr) = splitting_inline(&ic[pi], from);
    ic[pi] = lp;
    items[ii] = node("listItem", ic);
    items.insert(ii + 1, node("listItem", vec![node("paragraph", rr)]));
    let new_list = with_kids(list, items);
    replacing(doc, list_path, &|_| Some(new_list.clone()))
}

pub fn join_list_item(doc: &Json, path: &[usize]) -> Option<Json> {
    if path.len() < 3 {
        return None;
    }
    let list_path = &path[..path.len() - 2];
    let ii = path[path.len() - 2];
    let list = node_at(doc, list_path)?;
    let mut items = list_items(list)?;
    let cur = items.get(ii)?.clone();
    let pi = path[path.len() - 1];
    let cc = kids(&cur);
    if ty(&cur) != "listItem" || cc.get(pi).map(ty) != Some("paragraph") {
        return None;
    }
    let runs = kids(&cc[pi]);
    let rest: Vec<Json> = cc.iter().enumerate().filter(|(i, _)| *i != pi).map(|(_, k)| k.clone()).collect();
    if ii > 0 {
        let prev = items[ii - 1].clone();
        let mut pc = kids(&prev);
        if ty(&prev) != "listItem" || pc.first().map(ty) != Some("paragraph") {
            return None;
        }
        let mut joined = kids(&pc[0]);
        joined.extend(runs);
        pc[0] = node("paragraph", coalesce(joined));
        pc.extend(rest);
        items[ii - 1] = node("listItem", pc);
        items.remove(ii);
        let new_list = with_kids(list, items);
        return replacing(doc, list_path, &|_| Some(new_list.clone()));
    }
    if list_path.len() != 1 || ty(doc) != "doc" {
        return None;
    }
    let li = list_path[0];
    let mut c = kids(doc);
    items.remove(0);
    let lifted = node("paragraph", runs);
    if items.is_empty() {
        c[li] = lifted;
    } else {
        c[li] = with_kids(list, items);
        c.insert(li, lifted);
    }
    c.splice(li + 1..li + 1, rest);
    Some(with_kids(doc, c))
}

// ---------------------------------------------------------------------------------------------
// Commands at PM positions

/// The innermost text block holding position `pos`: its path from the doc and the offset in its
/// inline content.
pub fn resolve(doc: &Json, pos: usize) -> Option<(Vec<usize>, usize)> {
    fn walk(n: &Json, start: usize, pos: usize, path: &mut Vec<usize>) -> Option<usize> {
        let mut p = start;
        for (i, c) in kids(n).iter().enumerate() {
            let sz = size(c);
            if pos > p && pos < p + sz.max(1) || (pos == p + 1 && sz >= 2) {
                path.push(i);
                let inner = kids(c);
                let textblock = INLINE_BLOCKS.contains(&ty(c)) && inner.iter().all(|k| !CONTAINER_NODES.contains(&ty(k)));
                if textblock {
                    return Some(pos - p - 1);
                }
                if sz >= 2 {
                    if let Some(off) = walk(c, p + 1, pos, path) {
                        return Some(off);
                    }
                }
                path.pop();
                return None;
            }
            p += sz;
        }
        None
    }
    let mut path = Vec::new();
    walk(doc, 0, pos, &mut path).map(|off| (path, off))
}

/// The inline runs of a block and the text blocks inside it.
fn flat_inline(n: &Json) -> Vec<Json> {
    if INLINE_BLOCKS.contains(&ty(n)) && kids(n).iter().all(|k| !CONTAINER_NODES.contains(&ty(k))) {
        return kids(n);
    }
    let mut out = Vec::new();
    for k in kids(n) {
        if CONTAINER_NODES.contains(&ty(&k)) {
            out.extend(flat_inline(&k));
        }
    }
    coalesce(out)
}

/// Moves item `ii` of the list at top-level index `li` out of the list, as a paragraph; returns
/// the paragraph's top-level index.
fn lift_item(c: &mut Vec<Json>, li: usize, ii: usize) -> usize {
    let list = c[li].clone();
    let items = kids(&list);
    let para = node("paragraph", flat_inline(&items[ii]));
    let (before, after) = (items[..ii].to_vec(), items[ii + 1..].to_vec());
    let mut repl = Vec::new();
    if !before.is_empty() {
        repl.push(with_kids(&list, before.clone()));
    }
    repl.push(para);
    if !after.is_empty() {
        let mut rest = with_kids(&list, after);
        if ty(&list) == "orderedList" {
            let start = list.get("attrs").and_then(|a| a.get("start")).and_then(|s| s.as_f64()).unwrap_or(1.0) as i64;
            rest.set("attrs", Json::obj().with("start", Json::int(start + before.len() as i64 + 1)));
        }
        repl.push(rest);
    }
    let at = li + if before.is_empty() { 0 } else { 1 };
    c.splice(li..=li, repl);
    at
}

fn list_node(kind: &str, items: Vec<Json>) -> Json {
    let n = node(kind, items);
    if kind == "orderedList" {
        n.with("attrs", Json::obj().with("start", Json::int(1)))
    } else {
        n
    }
}

fn mark_named(name: &str, arg: &str) -> Json {
    let m = Json::obj().with("type", Json::str(name));
    if name == "link" {
        m.with("attrs", Json::obj().with("href", Json::str(arg)))
    } else {
        m
    }
}

/// Adds (or, when all of it has the mark already, removes) a mark over [from, to) of a text block.
fn toggle_mark(block: &Json, from: usize, to: usize, mark: &Json, force_add: bool) -> Json {
    let name = ty(mark).to_string();
    let (left, rest) = splitting_inline(block, from);
    let (mid, right) = splitting_inline(&with_inline(block, rest), to - from);
    let mid = inline_content(&mid);
    let has = |r: &Json| marks(r).iter().any(|m| ty(m) == name);
    let remove = !force_add && mid.iter().filter(|r| ty(r) == "text").all(|r| has(r));
    let mid: Vec<Json> = mid
        .into_iter()
        .map(|r| {
            if ty(&r) != "text" {
                return r;
            }
            let mut ms: Vec<Json> = marks(&r).into_iter().filter(|m| ty(m) != name).collect();
            if !remove {
                ms.push(mark.clone());
            }
            text(text_of(&r), ms)
        })
        .collect();
    let mut runs = inline_content(&left);
    runs.extend(mid);
    runs.extend(right);
    with_inline(block, coalesce(runs))
}

/// attrs for an inserted node: `arg` when it is a JSON object, else `key: arg`.
fn attrs_from(arg: &str, key: &str, extra: Json) -> Json {
    match Json::parse(arg) {
        Ok(o @ Json::Obj(_)) => {
            let mut a = extra;
            a.merge_patch(&o);
            a
        }
        _ => {
            if arg.is_empty() {
                extra
            } else {
                extra.with(key, Json::str(arg))
            }
        }
    }
}

pub fn command(doc: &Json, name: &str, arg: &str, anchor: usize, head: usize) -> Result<Json, String> {
    let (lo, hi) = (anchor.min(head), anchor.max(head));
    let (path, off) = resolve(doc, lo).ok_or_else(|| format!("no text block at position {}", lo))?;
    let mut c = kids(doc);
    let bi = path[0];
    let in_list = list_items(&c[bi]).is_some() && path.len() >= 2;
    let inline_atom = |t: &str, attrs: Json| -> Result<Json, String> {
        let atom = Json::obj().with("type", Json::str(t)).with("attrs", attrs);
        let end = if resolve(doc, hi).map(|(p, _)| p == path).unwrap_or(false) { off + (hi - lo) } else { off };
        let block = node_at(doc, &path).ok_or("bad position")?;
        let (left, rest) = splitting_inline(block, off);
        let (_, right) = splitting_inline(&with_inline(block, rest), end - off);
        let mut runs = inline_content(&left);
        runs.push(atom);
        runs.extend(right);
        let nb = with_inline(block, coalesce(runs));
        replacing(doc, &path, &|_| Some(nb.clone())).ok_or_else(|| "bad position".to_string())
    };
    let block_atom = |c: &mut Vec<Json>, atom: Json| {
        let empty = ty(&c[bi]) == "paragraph" && kids(&c[bi]).is_empty();
        if empty {
            c[bi] = atom;
        } else {
            c.insert(bi + 1, atom);
        }
        let after = if empty { bi + 1 } else { bi + 2 };
        if after >= c.len() {
            c.push(node("paragraph", vec![]));
        }
    };
    let mark_cmd = match name {
        "toggleBold" => Some("bold"),
        "toggleItalic" => Some("italic"),
        "toggleStrike" => Some("strike"),
        "toggleCode" => Some("code"),
        "toggleUnderline" => Some("underline"),
        "toggleMark" => Some(arg),
        "setLink" | "unsetLink" => Some("link"),
        _ => None,
    };
    if let Some(m) = mark_cmd {
        let end = match resolve(doc, hi) {
            Some((p, o)) if p == path => o,
            _ => return Err("a mark needs a range inside one block".into()),
        };
        let block = node_at(doc, &path).ok_or("bad position")?.clone();
        let mark = mark_named(m, arg);
        let nb = if name == "unsetLink" {
            let stripped = toggle_mark(&block, off, end, &mark, true);
            toggle_mark(&stripped, off, end, &mark, false)
        } else {
            toggle_mark(&block, off, end, &mark, name == "setLink")
        };
        return replacing(doc, &path, &|_| Some(nb.clone())).ok_or_else(|| "bad position".to_string());
    }
    let mut bi = bi;
    let list_kind = match name {
        "toggleBulletList" => Some("bulletList"),
        "toggleOrderedList" => Some("orderedList"),
        _ => None,
    };
    if let Some(kind) = list_kind {
        if in_list && ty(&c[bi]) == kind {
            lift_item(&mut c, bi, path[1]);
        } else if in_list {
            let mut l = list_node(kind, kids(&c[bi]));
            if let Some(a) = c[bi].get("attrs").filter(|_| kind == "orderedList") {
                l.set("attrs", a.clone());
            }
            c[bi] = l;
        } else {
            let item = node("listItem", vec![node("paragraph", flat_inline(&c[bi]))]);
            if bi > 0 && ty(&c[bi - 1]) == kind {
                let mut items = kids(&c[bi - 1]);
                items.push(item);
                c[bi - 1] = with_kids(&c[bi - 1], items);
                c.remove(bi);
            } else {
                c[bi] = list_node(kind, vec![item]);
            }
        }
        return Ok(with_kids(doc, c));
    }
    let converts = ["setParagraph", "setHeading", "toggleBlockquote", "toggleCodeBlock", "wrapCallout", "wrapCollapsible", "wrapAccordion"];
    if converts.contains(&name) && in_list {
        bi = lift_item(&mut c, bi, path[1]);
    }
    let cur = c[bi].clone();
    let inline = flat_inline(&cur);
    let new_block = match name {
        "setParagraph" => node("paragraph", inline),
        "setHeading" => {
            let level = arg.trim().parse::<i64>().unwrap_or(1).clamp(1, 6);
            node("heading", inline).with("attrs", Json::obj().with("level", Json::int(level)))
        }
        "toggleBlockquote" if ty(&cur) == "blockquote" => node("paragraph", inline),
        "toggleBlockquote" => node("blockquote", inline),
        "toggleCodeBlock" if ty(&cur) == "codeBlock" => node("paragraph", inline),
        "toggleCodeBlock" => {
            let t: String = inline.iter().filter(|r| ty(r) == "text").map(text_of).collect();
            let runs = if t.is_empty() { vec![] } else { vec![text(&t, vec![])] };
            node("codeBlock", runs).with("attrs", Json::obj().with("language", Json::Null))
        }
        "wrapCallout" => node("callout", vec![node("paragraph", inline)])
            .with("attrs", Json::obj().with("type", Json::str(if arg.is_empty() { "note" } else { arg })).with("title", Json::str(""))),
        "wrapCollapsible" => node("collapsible", vec![node("paragraph", inline)])
            .with("attrs", Json::obj().with("label", Json::str(if arg.is_empty() { "Details" } else { arg })).with("open", Json::Bool(true))),
        "wrapAccordion" => node(
            "accordion",
            vec![node("accordionItem", vec![node("paragraph", inline)]).with("attrs", Json::obj().with("label", Json::str(arg)))],
        ),
        "insertHorizontalRule" => {
            block_atom(&mut c, node("horizontalRule", vec![]));
            return Ok(with_kids(doc, c));
        }
        "insertDocEmbed" | "insertFileBlock" | "insertMathBlock" | "insertButton" => {
            let (t, key) = match name {
                "insertDocEmbed" => ("docEmbed", "docId"),
                "insertFileBlock" => ("fileBlock", "uploadId"),
                "insertMathBlock" => ("mathBlock", "expression"),
                _ => ("button", "label"),
            };
            block_atom(&mut c, Json::obj().with("type", Json::str(t)).with("attrs", attrs_from(arg, key, Json::obj())));
            return Ok(with_kids(doc, c));
        }
        "insertDocLink" => return inline_atom("docLink", attrs_from(arg, "docId", Json::obj())),
        "insertMathInline" => return inline_atom("mathInline", attrs_from(arg, "expression", Json::obj())),
        "insertKbd" => return inline_atom("kbd", attrs_from(arg, "value", Json::obj())),
        "insertProseIcon" => return inline_atom("proseIcon", attrs_from(arg, "name", Json::obj())),
        "insertBadge" => return inline_atom("badge", attrs_from(arg, "label", Json::obj())),
        "insertMention" => {
            let mut parts = arg.splitn(3, '|');
            let (id, label, color) = (parts.next().unwrap_or(""), parts.next().unwrap_or(""), parts.next().unwrap_or(""));
            let a = Json::obj().with("id", Json::str(id)).with("label", Json::str(label));
            return inline_atom("mention", if color.is_empty() { a } else { a.with("color", Json::str(color)) });
        }
        "insertHardBreak" => return inline_atom("hardBreak", Json::obj()),
        _ => return Err(format!("unknown editor command: {}", name)),
    };
    c[bi] = new_block;
    Ok(with_kids(doc, c))
}

// ---------------------------------------------------------------------------------------------
// Reading a document

/// Text of the doc's header block, if it has one.
pub fn header_text(doc: &Json) -> Option<String> {
    kids(doc).iter().find(|b| ty(b) == "documentHeader").map(|h| plain_inline(&flat_inline_any(h)))
}

fn flat_inline_any(n: &Json) -> Vec<Json> {
    let mut out = Vec::new();
    for k in kids(n) {
        if SIZED_CONTAINERS.contains(&ty(&k)) {
            out.extend(flat_inline_any(&k));
        } else {
            out.push(k);
        }
    }
    out
}

/// Sets the header's text; false when the doc has no header or it already reads `t`.
pub fn set_header_text(doc: &mut Json, t: &str) -> bool {
    let mut c = kids(doc);
    match c.iter().position(|b| ty(b) == "documentHeader") {
        Some(i) if header_text(doc).as_deref() != Some(t) => {
            let runs = if t.is_empty() { vec![] } else { vec![text(t, vec![])] };
            c[i] = with_kids(&c[i], runs);
            *doc = with_kids(doc, c);
            true
        }
        _ => false,
    }
}

pub fn new_doc(title: &str) -> Json {
    let header = node("documentHeader", if title.is_empty() { vec![] } else { vec![text(title, vec![])] });
    node("doc", vec![header, node("paragraph", vec![])])
}

fn attr(n: &Json, k: &str) -> String {
    n.get("attrs").and_then(|a| a.get(k)).map(|v| v.as_str().map(|s| s.to_string()).unwrap_or_else(|| v.to_string())).unwrap_or_default()
}

fn atom_text(n: &Json, md: bool) -> String {
    match ty(n) {
        "hardBreak" => "\n".into(),
        "mention" => format!("@{}", attr(n, "label")),
        "docLink" => {
            let l = attr(n, "label");
            if md {
                format!("[[{}]]", if l.is_empty() { attr(n, "docId") } else { l })
            } else {
                l
            }
        }
        "mathInline" => if md { format!("${}$", attr(n, "expression")) } else { attr(n, "expression") },
        "kbd" => attr(n, "value"),
        "badge" => attr(n, "label"),
        _ => String::new(),
    }
}

fn plain_inline(runs: &[Json]) -> String {
    runs.iter().map(|r| if ty(r) == "text" { text_of(r).to_string() } else { atom_text(r, false) }).collect()
}

fn md_inline(runs: &[Json]) -> String {
    let mut out = String::new();
    for r in runs {
        if ty(r) != "text" {
            out.push_str(&atom_text(r, true));
            continue;
        }
        let mut s = text_of(r).to_string();
        for m in marks(r) {
            s = match ty(&m) {
                "bold" => format!("**{}**", s),
                "italic" => format!("*{}*", s),
                "strike" => format!("~~{}~~", s),
                "code" => format!("`{}`", s),
                "link" => format!("[{}]({})", s, attr(&m, "href")),
                _ => s,
            };
        }
        out.push_str(&s);
    }
    out
}

/// One entry per block (per item of a list): (kind, markdown, plain text, top-level index).
pub fn blocks(doc: &Json) -> Vec<(String, String, String, usize)> {
    let mut out = Vec::new();
    for (bi, b) in kids(doc).into_iter().enumerate() {
        let t = ty(&b).to_string();
        let inline = flat_inline_any(&b);
        let (md, plain) = match t.as_str() {
            "documentHeader" | "documentMeta" => continue,
            "heading" => {
                let level = b.get("attrs").and_then(|a| a.get("level")).and_then(|l| l.as_f64()).unwrap_or(1.0) as usize;
                (format!("{} {}", "#".repeat(level.clamp(1, 6)), md_inline(&inline)), plain_inline(&inline))
            }
            "bulletList" | "orderedList" => {
                for (i, item) in kids(&b).iter().enumerate() {
                    let runs = flat_inline_any(item);
                    let marker = if t == "bulletList" { "-".to_string() } else { format!("{}.", i + 1) };
                    out.push(("listItem".into(), format!("{} {}", marker, md_inline(&runs)), plain_inline(&runs), bi));
                }
                continue;
            }
            "blockquote" => (format!("> {}", md_inline(&inline)), plain_inline(&inline)),
            "codeBlock" => {
                let p = plain_inline(&inline);
                (format!("```{}\n{}\n```", attr(&b, "language").replace("null", ""), p), p)
            }
            "horizontalRule" => ("---".into(), String::new()),
            "docEmbed" => (format!("![[{}]]", attr(&b, "docId")), attr(&b, "label")),
            "fileBlock" => (format!("[{}](upload:{})", attr(&b, "filename"), attr(&b, "uploadId")), attr(&b, "filename")),
            "mathBlock" => (format!("$$\n{}\n$$", attr(&b, "expression")), attr(&b, "expression")),
            "button" => (attr(&b, "label"), attr(&b, "label")),
            _ => (md_inline(&inline), plain_inline(&inline)),
        };
        out.push((t, md, plain, bi));
    }
    out
}

pub fn to_markdown(doc: &Json) -> String {
    let bs = blocks(doc);
    let mut out = String::new();
    for (i, (_, md, _, group)) in bs.iter().enumerate() {
        if i > 0 {
            let tight = *group == bs[i - 1].3;
            out.push_str(if tight { "\n" } else { "\n\n" });
        }
        out.push_str(md);
    }
    out
}

pub fn to_plain(doc: &Json) -> String {
    blocks(doc).into_iter().map(|b| b.2).collect::<Vec<_>>().join("\n")
}

fn esc(s: &str) -> String {
    s.replace('&', "&amp;").replace('<', "&lt;").replace('>', "&gt;").replace('"', "&quot;")
}

fn html_inline(runs: &[Json]) -> String {
    let mut out = String::new();
    for r in runs {
        if ty(r) != "text" {
            out.push_str(&esc(&atom_text(r, false)));
            continue;
        }
        let mut s = esc(text_of(r));
        for m in marks(r) {
            s = match ty(&m) {
                "bold" => format!("<strong>{}</strong>", s),
                "italic" => format!("<em>{}</em>", s),
                "strike" => format!("<s>{}</s>", s),
                "code" => format!("<code>{}</code>", s),
                "link" => format!("<a href=\"{}\">{}</a>", esc(&attr(&m, "href")), s),
                _ => s,
            };
        }
        out.push_str(&s);
    }
    out
}

pub fn to_html(doc: &Json, title: &str) -> String {
    let mut body = String::new();
    for b in kids(doc) {
        let inline = flat_inline_any(&b);
        let h = match ty(&b) {
            "documentHeader" | "documentMeta" => continue,
            "heading" => {
                let l = b.get("attrs").and_then(|a| a.get("level")).and_then(|l| l.as_f64()).unwrap_or(1.0) as usize;
                format!("<h{0}>{1}</h{0}>", l.clamp(1, 6), html_inline(&inline))
            }
            t @ ("bulletList" | "orderedList") => {
                let tag = if t == "bulletList" { "ul" } else { "ol" };
                let items: String = kids(&b).iter().map(|i| format!("<li>{}</li>", html_inline(&flat_inline_any(i)))).collect();
                format!("<{0}>{1}</{0}>", tag, items)
            }
            "blockquote" => format!("<blockquote>{}</blockquote>", html_inline(&inline)),
            "codeBlock" => format!("<pre><code>{}</code></pre>", esc(&plain_inline(&inline))),
            "horizontalRule" => "<hr>".into(),
            _ => format!("<p>{}</p>", html_inline(&inline)),
        };
        body.push_str(&h);
        body.push('\n');
    }
    format!("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>{}</title></head><body>\n{}</body></html>\n", esc(title), body)
}

/// Doc ids a document links to or embeds.
pub fn references(n: &Json, out: &mut Vec<String>) {
    if ty(n) == "docLink" || ty(n) == "docEmbed" {
        let id = attr(n, "docId");
        if !id.is_empty() && !out.contains(&id) {
            out.push(id);
        }
    }
    for k in kids(n) {
        references(&k, out);
    }
}

// ---------------------------------------------------------------------------------------------
// Markdown in

fn parse_inline(s: &str) -> Vec<Json> {
    let mut out = Vec::new();
    let mut plain = String::new();
    let flush = |plain: &mut String, out: &mut Vec<Json>| {
        if !plain.is_empty() {
            out.push(text(plain, vec![]));
            plain.clear();
        }
    };
    let mut i = 0;
    'outer: while i < s.len() {
        let rest = &s[i..];
        for (d, m) in [("**", "bold"), ("~~", "strike"), ("`", "code"), ("*", "italic")] {
            if !rest.starts_with(d) {
                continue;
            }
            if let Some(end) = rest[d.len()..].find(d).filter(|e| *e > 0) {
                flush(&mut plain, &mut out);
                for r in parse_inline(&rest[d.len()..d.len() + end]) {
                    let mut ms = marks(&r);
                    ms.push(mark_named(m, ""));
                    out.push(if ty(&r) == "text" { text(text_of(&r), ms) } else { r });
                }
                i += 2 * d.len() + end;
                continue 'outer;
            }
        }
        if rest.starts_with('[') {
            if let Some(close) = rest.find("](") {
                if let Some(e) = rest[close + 2..].find(')') {
                    flush(&mut plain, &mut out);
                    out.push(text(&rest[1..close], vec![mark_named("link", &rest[close + 2..close + 2 + e])]));
                    i += close + 3 + e;
                    continue;
                }
            }
        }
        let ch = rest.chars().next().unwrap_or(' ');
        plain.push(ch);
        i += ch.len_utf8();
    }
    flush(&mut plain, &mut out);
    coalesce(out)
}

pub fn from_markdown(md: &str, header: Option<&str>) -> Json {
    let mut blocks = Vec::new();
    if let Some(h) = header {
        blocks.push(node("documentHeader", if h.is_empty() { vec![] } else { vec![text(h, vec![])] }));
    }
    let lines: Vec<&str> = md.lines().collect();
    let mut i = 0;
    let mut para: Vec<String> = Vec::new();
    let flush = |para: &mut Vec<String>, blocks: &mut Vec<Json>| {
        if !para.is_empty() {
            blocks.push(node("paragraph", parse_inline(&para.join(" "))));
            para.clear();
        }
    };
    while i < lines.len() {
        let l = lines[i];
        let t = l.trim_start();
        let item = |t: &str| -> Option<(&'static str, String)> {
            if let Some(r) = t.strip_prefix("- ").or_else(|| t.strip_prefix("* ")) {
                return Some(("bulletList", r.to_string()));
            }
            let digits = t.chars().take_while(|c| c.is_ascii_digit()).count();
            if digits > 0 && t[digits..].starts_with(". ") {
                return Some(("orderedList", t[digits + 2..].to_string()));
            }
            None
        };
        if t.is_empty() {
            flush(&mut para, &mut blocks);
        } else if t.starts_with("```") {
            flush(&mut para, &mut blocks);
            let lang = t[3..].trim().to_string();
            let mut code = Vec::new();
            i += 1;
            while i < lines.len() && !lines[i].trim_start().starts_with("```") {
                code.push(lines[i]);
                i += 1;
            }
            let body = code.join("\n");
            let runs = if body.is_empty() { vec![] } else { vec![text(&body, vec![])] };
            let lang = if lang.is_empty() { Json::Null } else { Json::Str(lang) };
            blocks.push(node("codeBlock", runs).with("attrs", Json::obj().with("language", lang)));
        } else if t.starts_with('#') && t.trim_start_matches('#').starts_with(' ') && t.chars().take_while(|c| *c == '#').count() <= 6 {
            flush(&mut para, &mut blocks);
            let level = t.chars().take_while(|c| *c == '#').count();
            blocks.push(node("heading", parse_inline(t[level..].trim())).with("attrs", Json::obj().with("level", Json::int(level as i64))));
        } else if t == "---" || t == "***" {
            flush(&mut para, &mut blocks);
            blocks.push(node("horizontalRule", vec![]));
        } else if let Some(q) = t.strip_prefix('>') {
            flush(&mut para, &mut blocks);
            blocks.push(node("blockquote", parse_inline(q.trim())));
        } else if let Some((kind, first)) = item(t) {
            flush(&mut para, &mut blocks);
            let mut items = vec![node("listItem", vec![node("paragraph", parse_inline(&first))])];
            while i + 1 < lines.len() {
                match item(lines[i + 1].trim_start()) {
                    Some((k, r)) if k == kind => {
                        items.push(node("listItem", vec![node("paragraph", parse_inline(&r))]));
                        i += 1;
                    }
                    _ => break,
                }
            }
            blocks.push(list_node(kind, items));
        } else {
            para.push(t.to_string());
        }
        i += 1;
    }
    flush(&mut para, &mut blocks);
    if !blocks.iter().any(|b| ty(b) != "documentHeader") {
        blocks.push(node("paragraph", vec![]));
    }
    node("doc", blocks)
}
