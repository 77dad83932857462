//! Part of the stand-in for the native core (see lib.rs).
//!
//! Chat (channels, direct messages, typing), the inbox, and device sessions (sign-in tokens
//! minted for another device).

use crate::methods::*;
use crate::sha::sha256_hex;
use crate::wire::*;
use crate::world::*;
use crate::{RustBuffer, RustCallStatus, Val};
use std::collections::HashMap;

pub struct Msg {
    pub id: String,
    pub sender: String,
    pub period: String,
    pub ts: i64,
    pub content: String,
    pub mentions: Vec<String>,
    pub reply_to: Option<String>,
}

pub struct Entry {
    pub id: String,
    pub kind: String,
    pub channel: String,
    pub message: Option<String>,
    pub sender_id: Option<String>,
    pub sender_name: Option<String>,
    pub preview: Option<String>,
    pub ts: i64,
    pub read: bool,
}

pub struct Device {
    pub id: String,
    pub token: String,
    pub name: Option<String>,
    pub info: SessionInfo,
    pub issued: i64,
    pub expires: i64,
    pub last_used: Option<i64>,
}

#[derive(Default)]
pub struct Chat {
    pub channels: HashMap<String, Vec<Msg>>,
    /// sorted pair of user ids -> DM channel
    pub dms: HashMap<(String, String), String>,
    /// user id -> inbox
    pub inbox: HashMap<String, Vec<Entry>>,
    pub devices: Vec<Device>,
}

/// The signed-in user as chat sees them: (id = public key or username, name).
fn me(w: &World, sid: u64) -> Res<(String, String, String)> {
    let (url, user) = w.online(sid)?;
    let pk = w.sessions.get(&sid).and_then(|s| s.info.as_ref()).and_then(|i| i.public_key.clone());
    Ok((url, pk.unwrap_or_else(|| user.clone()), user))
}

/// "YYYY-MM" of a time in ms (UTC): messages are grouped by month.
fn period(ts: i64) -> String {
    let days = ts.div_euclid(86_400_000);
    // civil-from-days (H. Hinnant)
    let z = days + 719_468;
    let era = z.div_euclid(146_097);
    let doe = z - era * 146_097;
    let yoe = (doe - doe / 1460 + doe / 36_524 - doe / 146_096) / 365;
    let doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    let mp = (5 * doy + 2) / 153;
    let m = if mp < 10 { mp + 3 } else { mp - 9 };
    let y = yoe + era * 400 + if m <= 2 { 1 } else { 0 };
    format!("{:04}-{:02}", y, m)
}

fn enc_msg(m: &Msg, channel: &str, viewer: &str, o: &mut W) {
    o.str("message").str(&m.id).opt_str(&None).str(&m.sender).str(channel).str(&m.period).i64(m.ts).str(&m.content);
    o.strs(&m.mentions).opt_str(&m.reply_to).bool(m.sender == viewer);
}

fn messages_for(w: &mut World, url: &str, channel: &str, viewer: &str) -> Vec<u8> {
    let list = w.server(url).extra.chat.channels.get(channel);
    let mut o = W::new();
    let msgs: Vec<&Msg> = list.map(|l| l.iter().collect()).unwrap_or_default();
    o.i32(msgs.len() as i32);
    for m in msgs {
        enc_msg(m, channel, viewer, &mut o);
    }
    o.0
}

fn viewer_id(s: &Sess) -> String {
    s.info.as_ref().map(|i| i.public_key.clone().unwrap_or_else(|| i.username.clone())).unwrap_or_default()
}

/// Everyone with `channel` open gets its messages.
fn notify_channel(w: &mut World, url: &str, channel: &str, ev: &mut Vec<Ev>) {
    let viewers: Vec<(u64, String)> = w
        .sessions
        .values()
        .filter(|s| s.url.as_deref() == Some(url) && s.info.is_some() && s.channel.as_deref() == Some(channel))
        .map(|s| (s.id, viewer_id(s)))
        .collect();
    for (sid, me) in viewers {
        let msgs = messages_for(w, url, channel, &me);
        w.emit(sid, CHAT, CHAT_MESSAGES, vec![msgs], ev);
    }
}

fn add_entry(w: &mut World, url: &str, to: &str, kind: &str, channel: &str, msg: Option<&Msg>, from: (&str, &str), preview: &str) {
    let id = w.new_id();
    let e = Entry {
        id,
        kind: kind.to_string(),
        channel: channel.to_string(),
        message: msg.map(|m| m.id.clone()),
        sender_id: Some(from.0.to_string()),
        sender_name: Some(from.1.to_string()),
        preview: Some(preview.chars().take(140).collect()),
        ts: now_ms(),
        read: false,
    };
    w.server(url).extra.chat.inbox.entry(to.to_string()).or_default().push(e);
}

fn open_channel_of(w: &World, sid: u64) -> Res<String> {
    w.sessions.get(&sid).and_then(|s| s.channel.clone()).ok_or_else(|| AErr::Generic("no channel is open".into()))
}

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_open_channel(channel_doc_id: RustBuffer) -> (), |w, sid, ev| {
    let ch = top_str(channel_doc_id)?;
    w.sess(sid).channel = Some(ch.clone());
    if let Ok((url, me, _)) = me(w, sid) {
        let msgs = messages_for(w, &url, &ch, &me);
        w.emit(sid, CHAT, CHAT_MESSAGES, vec![msgs], ev);
    }
    Ok(())
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_close_channel() -> (), |w, sid, ev| Ok(w.sess(sid).channel = None));

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_currently_open_channel_id() -> RustBuffer, |w, sid, ev| Ok(buf(enc_opt_str(&w.sess(sid).channel))));

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_current_chat_messages() -> RustBuffer, |w, sid, ev| {
    let out = match (me(w, sid), open_channel_of(w, sid)) {
        (Ok((url, me, _)), Ok(ch)) => messages_for(w, &url, &ch, &me),
        _ => vec![0, 0, 0, 0],
    };
    Ok(buf(out))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_send_chat_message(content: RustBuffer, mentions: RustBuffer, reply_to: RustBuffer), |w, sid, ev| {
    let (text, mentions, reply) = (top_str(content)?, R::new(mentions).seq(|r| r.str())?, opt_str_arg(reply_to)?);
    let (url, me, name) = me(w, sid)?;
    let ch = open_channel_of(w, sid)?;
    if text.trim().is_empty() {
        return generic("a message needs text");
    }
    let ts = now_ms();
    let m = Msg { id: w.new_id(), sender: me.clone(), period: period(ts), ts, content: text, mentions, reply_to: reply };
    let mut o = W::new();
    enc_msg(&m, &ch, &me, &mut o);
    for to in m.mentions.iter().filter(|t| **t != me) {
        add_entry(w, &url, to, "mention", &ch, Some(&m), (&me, &name), &m.content);
    }
    let dm_peer = w.server(&url).extra.chat.dms.iter().find(|(_, c)| **c == ch).map(|(k, _)| if k.0 == me { k.1.clone() } else { k.0.clone() });
    if let Some(peer) = dm_peer.filter(|p| !m.mentions.contains(p) && *p != me) {
        add_entry(w, &url, &peer, "dm", &ch, Some(&m), (&me, &name), &m.content);
    }
    w.server(&url).extra.chat.channels.entry(ch.clone()).or_default().push(m);
    notify_channel(w, &url, &ch, ev);
    Ok(Val::Buf(o.0))
});

fn own_message(w: &mut World, sid: u64, id: &str, ev: &mut Vec<Ev>, f: impl FnOnce(&mut Vec<Msg>, usize)) -> Res<Val> {
    let (url, me, _) = me(w, sid)?;
    let ch = open_channel_of(w, sid)?;
    let list = w.server(&url).extra.chat.channels.entry(ch.clone()).or_default();
    let i = list.iter().position(|m| m.id == id).ok_or_else(|| AErr::Generic(format!("no message {}", id)))?;
    if list[i].sender != me {
        return generic("only the sender can change a message");
    }
    f(list, i);
    notify_channel(w, &url, &ch, ev);
    unit()
}

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_edit_chat_message(message_id: RustBuffer, content: RustBuffer), |w, sid, ev| {
    let (id, text) = (top_str(message_id)?, top_str(content)?);
    own_message(w, sid, &id, ev, |l, i| l[i].content = text)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_delete_chat_message(message_id: RustBuffer), |w, sid, ev| {
    let id = top_str(message_id)?;
    own_message(w, sid, &id, ev, |l, i| {
        l.remove(i);
    })
});

sync_m!(uniffi_apertura_ffi_fn_method_aperturasession_typing_in_channel() -> (), |w, sid, ev| {
    if let (Ok((url, me, _)), Ok(ch)) = (me(w, sid), open_channel_of(w, sid)) {
        let others: Vec<u64> = w
            .sessions
            .values()
            .filter(|s| s.id != sid && s.url.as_deref() == Some(url.as_str()) && s.info.is_some() && s.channel.as_deref() == Some(ch.as_str()))
            .map(|s| s.id)
            .collect();
        for o in others {
            w.emit(o, CHAT, CHAT_TYPING, vec![ch.as_bytes().to_vec(), me.as_bytes().to_vec()], ev);
        }
    }
    Ok(())
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_find_or_create_dm_channel(other_user_pubkey: RustBuffer), |w, sid, ev| {
    let other = top_str(other_user_pubkey)?;
    let (url, me, _) = me(w, sid)?;
    if other.trim().is_empty() {
        return generic("no user given");
    }
    let key = if me <= other { (me, other) } else { (other, me) };
    let fresh = w.new_id();
    let ch = w.server(&url).extra.chat.dms.entry(key).or_insert(fresh).clone();
    ret_str(&ch)
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_notify_doc_mention(recipient_pubkeys: RustBuffer, doc_title: RustBuffer), |w, sid, ev| {
    let (to, title) = (R::new(recipient_pubkeys).seq(|r| r.str())?, top_str(doc_title)?);
    let (url, me, name) = me(w, sid)?;
    let doc = w.sess(sid).doc.clone().unwrap_or_default();
    for t in to.iter().filter(|t| **t != me) {
        add_entry(w, &url, t, "doc_mention", &doc, None, (&me, &name), &title);
    }
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_fetch_inbox(before: RustBuffer, limit: RustBuffer, unread_only: i8), |w, sid, ev| {
    let (before, limit) = (R::new(before).opt(|r| r.i64())?, R::new(limit).opt(|r| r.i32())?);
    let (url, me, _) = me(w, sid)?;
    let mut o = W::new();
    o.str(&format!("inbox-{}", &sha256_hex(&format!("inbox|{}", me))[..24]));
    let all = w.server(&url).extra.chat.inbox.get(&me);
    let mut picked: Vec<&Entry> = all.map(|v| v.iter().collect()).unwrap_or_default();
    picked.retain(|e| before.map(|b| e.ts < b).unwrap_or(true) && (unread_only == 0 || !e.read));
    picked.sort_by(|a, b| b.ts.cmp(&a.ts));
    picked.truncate(limit.map(|l| l as u32 as usize).unwrap_or(usize::MAX));
    o.i32(picked.len() as i32);
    for e in picked {
        o.str(&e.id).str(&e.kind).str(&e.channel).opt_str(&e.message).opt_str(&e.sender_id).opt_str(&e.sender_name).opt_str(&e.preview).i64(e.ts).bool(e.read);
    }
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_mark_inbox_read(target: RustBuffer), |w, sid, ev| {
    let mut r = R::new(target);
    let (tag, ids): (i32, Vec<String>) = match r.i32()? {
        1 => (1, vec![]),
        2 => (2, vec![r.str()?]),
        3 => (3, r.seq(|r| r.str())?),
        4 => (4, vec![r.str()?]),
        t => return generic(format!("bad inbox target {}", t)),
    };
    let (url, me, _) = me(w, sid)?;
    for e in w.server(&url).extra.chat.inbox.entry(me).or_default().iter_mut() {
        let hit = match tag {
            1 => true,
            4 => ids.contains(&e.channel),
            _ => ids.contains(&e.id),
        };
        if hit {
            e.read = true;
        }
    }
    unit()
});

// ---------------------------------------------------------------------------------------------
// Device sessions

const DEVICE_TTL_MS: i64 = 30 * 24 * 3600 * 1000;

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_create_device_session(device_name: RustBuffer), |w, sid, ev| {
    let name = top_str(device_name)?;
    let (url, _) = w.online(sid)?;
    let info = w.sess(sid).info.clone().ok_or_else(|| AErr::Auth("not signed in".into()))?;
    let (id, token) = (w.new_id(), crate::sha::hex(&w.random_bytes(24)));
    let now = now_ms();
    let d = Device { id: id.clone(), token: token.clone(), name: if name.is_empty() { None } else { Some(name) }, info, issued: now, expires: now + DEVICE_TTL_MS, last_used: None };
    let mut o = W::new();
    o.str(&id).str(&token).i64(d.expires);
    w.server(&url).extra.chat.devices.push(d);
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_list_device_sessions(), |w, sid, ev| {
    let (url, me, _) = me(w, sid)?;
    let mut o = W::new();
    let mine: Vec<&Device> = w.server(&url).extra.chat.devices.iter().filter(|d| d.info.public_key.clone().unwrap_or_else(|| d.info.username.clone()) == me).collect();
    o.i32(mine.len() as i32);
    for d in mine {
        let key = d.info.public_key.clone().unwrap_or_else(|| d.info.username.clone());
        o.str(&d.id).str(&key).opt_str(&d.name).i64(d.issued).i64(d.expires).opt_i64(d.last_used);
    }
    Ok(Val::Buf(o.0))
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_revoke_device_session(session_id: RustBuffer), |w, sid, ev| {
    let id = top_str(session_id)?;
    let (url, me, _) = me(w, sid)?;
    let devs = &mut w.server(&url).extra.chat.devices;
    let before = devs.len();
    devs.retain(|d| !(d.id == id && d.info.public_key.clone().unwrap_or_else(|| d.info.username.clone()) == me));
    if devs.len() == before {
        return generic(format!("no device session {}", id));
    }
    unit()
});

async_m!(uniffi_apertura_ffi_fn_method_aperturasession_login_with_device_session(server_url: RustBuffer, session_token: RustBuffer), |w, sid, ev| {
    let (raw, token) = (top_str(server_url)?, top_str(session_token)?);
    begin(w, sid, &raw, "signing in with device session", ev);
    let url = match parse_url(&raw) {
        Ok(u) => u,
        Err(m) => return fail(w, sid, &raw, AErr::Generic(m), ev),
    };
    let now = now_ms();
    let found = w.server(&url).extra.chat.devices.iter_mut().find(|d| d.token == token && d.expires > now).map(|d| {
        d.last_used = Some(now);
        d.info.clone()
    });
    match found {
        Some(mut info) => {
            info.token = issue_token(w, &url, &info.username);
            connected(w, sid, info, false, ev)
        }
        None => fail(w, sid, &raw, AErr::Auth("the device session is unknown or expired".into()), ev),
    }
});
