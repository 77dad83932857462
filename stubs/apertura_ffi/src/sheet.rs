//! Part of the stand-in for the native core (see lib.rs).
//!
//! `recalc_sheet`: a sheet's cells, a JSON array of columns each an array of cell texts, give one
//! result per cell, `{"col","row","number","display","error"}` (0-based). A cell is empty, a
//! number, text, or a formula after `=`: numbers, `+ - * /`, parentheses, references like `A1`
//! (column letters, 1-based row) and `SUM(A1:B3)`. A bad formula, a reference outside the sheet,
//! a division by zero, text in arithmetic and a cycle give an error, passed on to the cells that
//! use it.

use crate::json::Json;
use crate::wire::{generic, Res};
use std::collections::{HashMap, HashSet};

const BAD: &str = "#ERROR!";
const REF: &str = "#REF!";
const DIV0: &str = "#DIV/0!";
const CYCLE: &str = "#CYCLE!";

#[derive(Clone)]
enum V {
    Num(f64),
    Text(String),
    Err(&'static str),
}

struct Sheet {
    cols: Vec<Vec<String>>,
    rows: usize,
    done: HashMap<(usize, usize), V>,
    visiting: HashSet<(usize, usize)>,
}

impl Sheet {
    fn cell(&mut self, c: usize, r: usize) -> V {
        if let Some(v) = self.done.get(&(c, r)) {
            return v.clone();
        }
        if !self.visiting.insert((c, r)) {
            return V::Err(CYCLE);
        }
        let text = self.cols[c].get(r).map(|t| t.trim().to_string()).unwrap_or_default();
        let v = if let Some(f) = text.strip_prefix('=') {
            let mut p = P { s: f.to_ascii_uppercase().into_bytes(), i: 0, sheet: self };
            match p.expr().and_then(|n| if p.peek().is_none() { Ok(n) } else { Err(BAD) }) {
                Ok(n) if n.is_finite() => V::Num(n),
                Ok(_) => V::Err("#NUM!"),
                Err(e) => V::Err(e),
            }
        } else {
            match text.parse::<f64>() {
                Ok(n) if n.is_finite() => V::Num(n),
                _ => V::Text(text),
            }
        };
        self.visiting.remove(&(c, r));
        self.done.insert((c, r), v.clone());
        v
    }
}

/// A formula's parser, evaluating as it reads.
struct P<'a> {
    s: Vec<u8>,
    i: usize,
    sheet: &'a mut Sheet,
}

impl P<'_> {
    fn peek(&mut self) -> Option<u8> {
        while self.s.get(self.i) == Some(&b' ') {
            self.i += 1;
        }
        self.s.get(self.i).copied()
    }
    fn eat(&mut self, c: u8) -> Result<(), &'static str> {
        if self.peek() != Some(c) {
            return Err(BAD);
        }
        self.i += 1;
        Ok(())
    }
    fn expr(&mut self) -> Result<f64, &'static str> {
        let mut v = self.term()?;
        loop {
            match self.peek() {
                Some(b'+') => { self.i += 1; v += self.term()?; }
                Some(b'-') => { self.i += 1; v -= self.term()?; }
                _ => return Ok(v),
            }
        }
    }
    fn term(&mut self) -> Result<f64, &'static str> {
        let mut v = self.factor()?;
        loop {
            match self.peek() {
                Some(b'*') => { self.i += 1; v *= self.factor()?; }
                Some(b'/') => {
                    self.i += 1;
                    let d = self.factor()?;
                    if d == 0.0 {
                        return Err(DIV0);
                    }
                    v /= d;
                }
                _ => return Ok(v),
            }
        }
    }
    fn factor(&mut self) -> Result<f64, &'static str> {
        match self.peek().ok_or(BAD)? {
            b'-' => { self.i += 1; Ok(-self.factor()?) }
            b'+' => { self.i += 1; self.factor() }
            b'(' => {
                self.i += 1;
                let v = self.expr()?;
                self.eat(b')')?;
                Ok(v)
            }
            b'0'..=b'9' | b'.' => {
                let start = self.i;
                while matches!(self.s.get(self.i), Some(b'0'..=b'9' | b'.')) {
                    self.i += 1;
                }
                std::str::from_utf8(&self.s[start..self.i]).unwrap_or("").parse().map_err(|_| BAD)
            }
            b'A'..=b'Z' if self.s[self.i..].starts_with(b"SUM") && self.s.get(self.i + 3) == Some(&b'(') => {
                self.i += 3;
                self.eat(b'(')?;
                let (c0, r0) = self.reference()?;
                let (c1, r1) = if self.peek() == Some(b':') { self.i += 1; self.reference()? } else { (c0, r0) };
                self.eat(b')')?;
                let mut sum = 0.0;
                for c in c0.min(c1)..=c0.max(c1) {
                    for r in r0.min(r1)..=r0.max(r1) {
                        match self.sheet.cell(c, r) {
                            V::Num(n) => sum += n,
                            V::Text(_) => {}
                            V::Err(e) => return Err(e),
                        }
                    }
                }
                Ok(sum)
            }
            b'A'..=b'Z' => {
                let (c, r) = self.reference()?;
                match self.sheet.cell(c, r) {
                    V::Num(n) => Ok(n),
                    V::Text(t) if t.is_empty() => Ok(0.0),
                    V::Text(_) => Err("#VALUE!"),
                    V::Err(e) => Err(e),
                }
            }
            _ => Err(BAD),
        }
    }
    /// `A1` → (0, 0); a cell outside the sheet is a bad reference.
    fn reference(&mut self) -> Result<(usize, usize), &'static str> {
        self.peek();
        let (mut col, mut row, start) = (0usize, 0usize, self.i);
        while let Some(&b @ b'A'..=b'Z') = self.s.get(self.i) {
            col = col.saturating_mul(26).saturating_add((b - b'A') as usize + 1);
            self.i += 1;
        }
        let digits = self.i;
        while let Some(&b @ b'0'..=b'9') = self.s.get(self.i) {
            row = row.saturating_mul(10).saturating_add((b - b'0') as usize);
            self.i += 1;
        }
        if self.i == digits || digits == start {
            return Err(BAD);
        }
        if row == 0 || col > self.sheet.cols.len() || row > self.sheet.rows {
            return Err(REF);
        }
        Ok((col - 1, row - 1))
    }
}

/// The results of every given cell, as JSON.
pub fn recalc(cells_json: &str) -> Res<String> {
    let cols: Option<Vec<Vec<String>>> = Json::parse(cells_json).ok().and_then(|j| {
        j.as_arr()?.iter().map(|c| c.as_arr()?.iter().map(|t| t.as_str().map(str::to_string)).collect()).collect()
    });
    let Some(cols) = cols else {
        return generic("cells must be a JSON array of columns of cell texts");
    };
    let rows = cols.iter().map(Vec::len).max().unwrap_or(0);
    let mut sheet = Sheet { cols, rows, done: HashMap::new(), visiting: HashSet::new() };
    let mut out = Vec::new();
    for c in 0..sheet.cols.len() {
        for r in 0..sheet.cols[c].len() {
            let base = Json::obj().with("col", Json::int(c as i64)).with("row", Json::int(r as i64));
            out.push(match sheet.cell(c, r) {
                V::Num(n) => base.with("number", Json::Num(n.to_string())).with("display", Json::str(&n.to_string())),
                V::Text(t) => base.with("display", Json::str(&t)),
                V::Err(e) => base.with("display", Json::str(e)).with("error", Json::str(e)),
            });
        }
    }
    Ok(Json::Arr(out).to_string())
}
