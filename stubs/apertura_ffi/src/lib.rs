//! STAND-IN for the app's native core `libapertura_ffi`, which can't be had.
//!
//! A plain in-memory library, std only (no crates), that exports every symbol the Kotlin
//! bindings in src/main/java/uniffi/apertura_ffi bind (UniffiLib, IntegrityCheckingUniffiLib)
//! with UniFFI's C ABI: RustBuffer by value, RustCallStatus by pointer, Rust futures polled with a
//! continuation callback, callback-interface vtables. It talks to no server: all state lives in
//! this process, one store per server URL shared by every session object (a second session
//! stands in for another person). Answers are computed from what the app sent; observers are
//! called through their vtables, synchronously on the calling thread.

#[macro_use]
mod methods;
mod chat;
mod docs;
mod json;
mod pm;
mod sha;
mod sheet;
mod wire;
mod world;

use std::collections::HashMap;
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::Mutex;

#[repr(C)]
pub struct RustBuffer {
    pub capacity: u64,
    pub len: u64,
    pub data: *mut u8,
}

#[repr(C)]
pub struct ForeignBytes {
    pub len: i32,
    pub data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    pub code: i8,
    pub error_buf: RustBuffer,
}

impl RustBuffer {
    pub fn empty() -> Self {
        RustBuffer { capacity: 0, len: 0, data: std::ptr::null_mut() }
    }
    /// Hands `v` over to the foreign side (data is never null, even for an empty buffer).
    pub fn from_vec(mut v: Vec<u8>) -> Self {
        if v.capacity() == 0 {
            v.reserve(1);
        }
        let mut v = std::mem::ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }
    /// Takes a buffer of this library back (consumes it).
    pub fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

pub const CALL_ERROR: i8 = 1;
pub const CALL_PANIC: i8 = 2;

fn status_set(status: *mut RustCallStatus, code: i8, buf: Vec<u8>) {
    if let Some(st) = unsafe { status.as_mut() } {
        st.code = code;
        st.error_buf = RustBuffer::from_vec(buf);
    }
}

fn panic_text(e: Box<dyn std::any::Any + Send>) -> Vec<u8> {
    let s = if let Some(s) = e.downcast_ref::<&str>() {
        s.to_string()
    } else if let Some(s) = e.downcast_ref::<String>() {
        s.clone()
    } else {
        "panic in apertura_ffi stand-in".to_string()
    };
    s.into_bytes()
}

/// Runs `f`; a panic becomes CALL_PANIC with its message instead of unwinding into the JVM.
pub fn guard<T>(status: *mut RustCallStatus, zero: T, f: impl FnOnce() -> T) -> T {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(v) => v,
        Err(e) => {
            status_set(status, CALL_PANIC, panic_text(e));
            zero
        }
    }
}

// ---------------------------------------------------------------------------------------------
// RustBuffer functions and the contract version

#[no_mangle]
pub extern "C" fn ffi_apertura_ffi_rustbuffer_alloc(size: u64, _status: *mut RustCallStatus) -> RustBuffer {
    RustBuffer::from_vec(vec![0u8; size as usize])
}

#[no_mangle]
pub extern "C" fn ffi_apertura_ffi_rustbuffer_from_bytes(bytes: ForeignBytes, _status: *mut RustCallStatus) -> RustBuffer {
    let v = if bytes.data.is_null() || bytes.len <= 0 {
        Vec::new()
    } else {
        unsafe { std::slice::from_raw_parts(bytes.data, bytes.len as usize) }.to_vec()
    };
    RustBuffer::from_vec(v)
}

#[no_mangle]
pub extern "C" fn ffi_apertura_ffi_rustbuffer_free(buf: RustBuffer, _status: *mut RustCallStatus) {
    drop(buf.into_vec());
}

#[no_mangle]
pub extern "C" fn ffi_apertura_ffi_rustbuffer_reserve(buf: RustBuffer, additional: u64, _status: *mut RustCallStatus) -> RustBuffer {
    let mut v = buf.into_vec();
    v.reserve(additional as usize);
    RustBuffer::from_vec(v)
}

/// The UniFFI contract version the Kotlin bindings were generated for.
pub const CONTRACT_VERSION: u32 = 30;

#[no_mangle]
pub extern "C" fn ffi_apertura_ffi_uniffi_contract_version() -> u32 {
    CONTRACT_VERSION
}

// ---------------------------------------------------------------------------------------------
// Rust futures: every async method computes its outcome at once; poll reports READY at once.

pub enum Val {
    Int(i64),
    Float(f64),
    Buf(Vec<u8>),
    Unit,
}

/// Err holds a serialized AperturaError.
pub type Outcome = Result<Val, Vec<u8>>;

static FUTURES: Mutex<Option<HashMap<u64, Outcome>>> = Mutex::new(None);
static NEXT_FUTURE: Mutex<u64> = Mutex::new(1);

pub fn new_future(outcome: Outcome) -> u64 {
    let handle = {
        let mut n = NEXT_FUTURE.lock().unwrap_or_else(|e| e.into_inner());
        *n += 1;
        *n
    };
    let mut map = FUTURES.lock().unwrap_or_else(|e| e.into_inner());
    map.get_or_insert_with(HashMap::new).insert(handle, outcome);
    handle
}

fn take_future(handle: u64, status: *mut RustCallStatus) -> Option<Val> {
    let taken = FUTURES.lock().unwrap_or_else(|e| e.into_inner()).get_or_insert_with(HashMap::new).remove(&handle);
    match taken {
        Some(Ok(v)) => Some(v),
        Some(Err(e)) => {
            status_set(status, CALL_ERROR, e);
            None
        }
        None => {
            status_set(status, CALL_PANIC, b"unknown or already completed future".to_vec());
            None
        }
    }
}

pub type ContinuationCallback = extern "C" fn(data: u64, poll_result: i8);

macro_rules! future_family {
    ($poll:ident, $cancel:ident, $free:ident, $complete:ident, $ret:ty, $zero:expr, |$v:ident| $conv:expr) => {
        #[no_mangle]
        pub extern "C" fn $poll(_handle: u64, callback: ContinuationCallback, data: u64) {
            callback(data, 0);
        }
        #[no_mangle]
        pub extern "C" fn $cancel(_handle: u64) {}
        #[no_mangle]
        pub extern "C" fn $free(handle: u64) {
            FUTURES.lock().unwrap_or_else(|e| e.into_inner()).get_or_insert_with(HashMap::new).remove(&handle);
        }
        #[no_mangle]
        pub extern "C" fn $complete(handle: u64, status: *mut RustCallStatus) -> $ret {
            match take_future(handle, status) {
                Some($v) => $conv,
                None => $zero,
            }
        }
    };
}

fn as_int(v: Val) -> i64 {
    match v {
        Val::Int(i) => i,
        Val::Float(f) => f as i64,
        _ => 0,
    }
}
fn as_float(v: Val) -> f64 {
    match v {
        Val::Float(f) => f,
        Val::Int(i) => i as f64,
        _ => 0.0,
    }
}

future_family!(ffi_apertura_ffi_rust_future_poll_u8, ffi_apertura_ffi_rust_future_cancel_u8, ffi_apertura_ffi_rust_future_free_u8, ffi_apertura_ffi_rust_future_complete_u8, u8, 0, |v| as_int(v) as u8);
future_family!(ffi_apertura_ffi_rust_future_poll_i8, ffi_apertura_ffi_rust_future_cancel_i8, ffi_apertura_ffi_rust_future_free_i8, ffi_apertura_ffi_rust_future_complete_i8, i8, 0, |v| as_int(v) as i8);
future_family!(ffi_apertura_ffi_rust_future_poll_u16, ffi_apertura_ffi_rust_future_cancel_u16, ffi_apertura_ffi_rust_future_free_u16, ffi_apertura_ffi_rust_future_complete_u16, u16, 0, |v| as_int(v) as u16);
future_family!(ffi_apertura_ffi_rust_future_poll_i16, ffi_apertura_ffi_rust_future_cancel_i16, ffi_apertura_ffi_rust_future_free_i16, ffi_apertura_ffi_rust_future_complete_i16, i16, 0, |v| as_int(v) as i16);
future_family!(ffi_apertura_ffi_rust_future_poll_u32, ffi_apertura_ffi_rust_future_cancel_u32, ffi_apertura_ffi_rust_future_free_u32, ffi_apertura_ffi_rust_future_complete_u32, u32, 0, |v| as_int(v) as u32);
future_family!(ffi_apertura_ffi_rust_future_poll_i32, ffi_apertura_ffi_rust_future_cancel_i32, ffi_apertura_ffi_rust_future_free_i32, ffi_apertura_ffi_rust_future_complete_i32, i32, 0, |v| as_int(v) as i32);
future_family!(ffi_apertura_ffi_rust_future_poll_u64, ffi_apertura_ffi_rust_future_cancel_u64, ffi_apertura_ffi_rust_future_free_u64, ffi_apertura_ffi_rust_future_complete_u64, u64, 0, |v| as_int(v) as u64);
future_family!(ffi_apertura_ffi_rust_future_poll_i64, ffi_apertura_ffi_rust_future_cancel_i64, ffi_apertura_ffi_rust_future_free_i64, ffi_apertura_ffi_rust_future_complete_i64, i64, 0, |v| as_int(v));
future_family!(ffi_apertura_ffi_rust_future_poll_f32, ffi_apertura_ffi_rust_future_cancel_f32, ffi_apertura_ffi_rust_future_free_f32, ffi_apertura_ffi_rust_future_complete_f32, f32, 0.0, |v| as_float(v) as f32);
future_family!(ffi_apertura_ffi_rust_future_poll_f64, ffi_apertura_ffi_rust_future_cancel_f64, ffi_apertura_ffi_rust_future_free_f64, ffi_apertura_ffi_rust_future_complete_f64, f64, 0.0, |v| as_float(v));
future_family!(ffi_apertura_ffi_rust_future_poll_rust_buffer, ffi_apertura_ffi_rust_future_cancel_rust_buffer, ffi_apertura_ffi_rust_future_free_rust_buffer, ffi_apertura_ffi_rust_future_complete_rust_buffer, RustBuffer, RustBuffer::empty(), |v| match v {
    Val::Buf(b) => RustBuffer::from_vec(b),
    _ => RustBuffer::from_vec(Vec::new()),
});
future_family!(ffi_apertura_ffi_rust_future_poll_void, ffi_apertura_ffi_rust_future_cancel_void, ffi_apertura_ffi_rust_future_free_void, ffi_apertura_ffi_rust_future_complete_void, (), (), |_v| ());

// ---------------------------------------------------------------------------------------------
// Checksums: one per exported item, derived from the checksum function's own name; the Kotlin
// side's uniffiCheckApiChecksums holds the same numbers.

/// 16-bit FNV-1a fold of `name` (UniFFI checksums are 16-bit as well).
pub const fn checksum(name: &str) -> u16 {
    let b = name.as_bytes();
    let mut h: u32 = 0x811c9dc5;
    let mut i = 0;
    while i < b.len() {
        h ^= b[i] as u32;
        h = h.wrapping_mul(0x01000193);
        i += 1;
    }
    ((h >> 16) ^ (h & 0xffff)) as u16
}

macro_rules! checksums {
    ($($f:ident)*) => {
        $(
            #[no_mangle]
            pub extern "C" fn $f() -> u16 {
                checksum(stringify!($f))
            }
        )*
    };
}

include!("checksums.rs");
