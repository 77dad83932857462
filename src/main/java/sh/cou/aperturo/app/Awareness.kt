package sh.cou.aperturo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import sh.cou.aperturo.design.AccentPalette
import sh.cou.aperturo.design.LocalAppTheme
import uniffi.apertura_ffi.PeerDto

/**
 * Compact presence strip: each connected user as a colored circle with the first letter of their
 * name. Peers are deduplicated by identity first, so one user shows up once.
 * Tap a teammate to inspect them ([onPeerClick]).
 */
@Composable
fun AvatarStack(
    peers: List<PeerDto>,
    max: Int = 4,
    modifier: Modifier = Modifier,
    onPeerClick: ((PeerDto) -> Unit)? = null,
) {
    val deduped = remember(peers) { dedupPeers(peers) }
    // Renders nothing at all rather than an empty Row.
    if (deduped.isEmpty()) return
    val shown = deduped.take(max)
    // Example: 6 distinct identities with max = 4 show 4 discs and a "+2" chip.
    val overflow = deduped.size - shown.size
    // Brand accent for the local user's avatar.
    val localAccent = LocalAppTheme.current.accent
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Negative spacing gives the faces a subtle overlap.
        shown.forEachIndexed { i, p ->
            val bg = if (p.isLocal) localAccent else Color(peerColor(p))
            val ringMod = if (p.isLocal) {
                Modifier.border(2.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
            } else {
                // A surface-colored ring separates overlapping discs; the local user gets a
                // thicker onSurface ring instead.
                Modifier.border(1.5.dp, MaterialTheme.colorScheme.surface, CircleShape)
            }
            // Only remote peers with a public key or user ID are tappable; peers known only by
            // client ID are not.
            val clickable = onPeerClick != null && !p.isLocal &&
                (!p.publicKey.isNullOrEmpty() || !p.userId.isNullOrEmpty())
            Box(
                modifier = Modifier
                    .offset(x = (-8 * i).dp)
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(bg)
                    .then(ringMod)
                    .then(if (clickable) Modifier.clickable { onPeerClick!!(p) } else Modifier),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    peerInitial(p),
                    // Dark glyph on every avatar disc.
                    color = Color.Black,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // The chip's offset continues the same -8 dp per-slot overlap after the last shown disc.
        if (overflow > 0) {
            Box(
                modifier = Modifier
                    .offset(x = (-8 * shown.size).dp)
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                Text("+$overflow", style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Stable identity for a peer: pubkey > userId > clientId. */
private fun identityKey(p: PeerDto): String =
    p.publicKey?.takeIf { it.isNotEmpty() } ?: p.userId?.takeIf { it.isNotEmpty() } ?: ("client:${p.clientId}")

/**
 * One avatar per identity. The transport lists one entry per connected client, so the same user
 * can appear several times; only the preferred entry is kept (see [preferred]).
 */
private fun dedupPeers(peers: List<PeerDto>): List<PeerDto> {
    // LinkedHashMap keeps the first-seen order of each identity, even when a later entry replaces
    // the stored peer.
    val best = LinkedHashMap<String, PeerDto>()
    for (p in peers) {
        val k = identityKey(p)
        val cur = best[k]
        best[k] = if (cur == null) p else preferred(cur, p)
    }
    return best.values.toList()
}

/** Prefers the local peer, then the one with a cursor, then the higher clientId. */
private fun preferred(a: PeerDto, b: PeerDto): PeerDto {
    // The local entry always wins, so the local accent and ring apply even if another client of
    // the same identity came first.
    if (a.isLocal != b.isLocal) return if (a.isLocal) a else b
    val ac = a.cursor != null
    val bc = b.cursor != null
    if (ac != bc) return if (ac) a else b
    // Stable tie-break on clientId.
    return if (a.clientId >= b.clientId) a else b
}

internal fun peerColor(p: PeerDto): Int {
    // parseColor throws on malformed strings, so runCatching turns those into null. The fallback
    // palette color is keyed by identity, so every client of one user gets the same color.
    val parsed = p.color?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
    return parsed ?: AccentPalette.accent(identityKey(p))
}

/**
 * An empty name falls through to userId, and '?' is used when neither has a character.
 */
private fun peerInitial(p: PeerDto): String =
    (p.name?.firstOrNull() ?: p.userId?.firstOrNull() ?: '?').uppercaseChar().toString()
