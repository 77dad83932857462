package sh.cou.aperturo.app

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.Geocoder
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import sh.cou.aperturo.editor.DocSearch
import sh.cou.aperturo.editor.EditOp
import sh.cou.aperturo.graph.GraphController
import uniffi.apertura_ffi.AperturaException
import uniffi.apertura_ffi.AperturaSession
import uniffi.apertura_ffi.AuthMethodDto
import uniffi.apertura_ffi.ChatMessageDto
import uniffi.apertura_ffi.ChatObserver
import uniffi.apertura_ffi.ConnectRequest
import uniffi.apertura_ffi.ConnectionDto
import uniffi.apertura_ffi.ConnectionObserver
import uniffi.apertura_ffi.DocContentDto
import uniffi.apertura_ffi.DocPayloadDto
import uniffi.apertura_ffi.DocSyncDto
import uniffi.apertura_ffi.InboxEntryDto
import uniffi.apertura_ffi.InboxMarkReadDto
import uniffi.apertura_ffi.OpenDocObserver
import uniffi.apertura_ffi.OpenSpaceObserver
import uniffi.apertura_ffi.PeerDto
import uniffi.apertura_ffi.ResumeRequest
import uniffi.apertura_ffi.SearchHitDto
import uniffi.apertura_ffi.SelectionDto
import uniffi.apertura_ffi.SessionInfo
import uniffi.apertura_ffi.SpaceMeta
import uniffi.apertura_ffi.SpaceSyncDto
import uniffi.apertura_ffi.SpacesObserver
import uniffi.apertura_ffi.TreeNode
import uniffi.apertura_ffi.uniffiEnsureInitialized

/**
 * The app's state holder: owns the native session, the stored preferences and secrets, and the
 * connectivity monitor, and publishes what the session's observers report as [StateFlow]s for the
 * screens. Backing `_x` flows are internal because the job files in this package write them.
 */
class AppViewModel(private val app: Application) : AndroidViewModel(app), GraphController.GraphHost {
    internal val session = run {
        // Loads the native library and runs its contract-version and checksum checks first.
        uniffiEnsureInitialized()
        AperturaSession()
    }
    internal val prefs = AppPrefs(app)
    internal val secure = SecureStore(app)
    private val network = NetworkMonitor(app)
    private val keystoreDir = File(app.filesDir, "keystore").apply { mkdirs() }.absolutePath
    /** Android's Geocoder, for the map page's place search. */
    val geocoder by lazy { Geocoder(app) }

    // --- connection and servers ---
    internal val _connection = MutableStateFlow<ConnectionDto>(ConnectionDto.Disconnected)
    val connection: StateFlow<ConnectionDto> = _connection.asStateFlow()
    private val _servers = MutableStateFlow(prefs.loadServers())
    val servers: StateFlow<List<SavedServer>> = _servers.asStateFlow()
    private val _selectedServer = MutableStateFlow<SavedServer?>(null)
    val selectedServer: StateFlow<SavedServer?> = _selectedServer.asStateFlow()
    val online: StateFlow<Boolean> = network.online
    internal var spacesRefreshedForSession = false
    private var bootstrapped = false

    // --- appearance ---
    private val _appFont = MutableStateFlow(prefs.getAppFont())
    val appFont: StateFlow<String> = _appFont.asStateFlow()
    internal val _themeOverride = MutableStateFlow<Pair<String, String>?>(null)
    val themeOverride: StateFlow<Pair<String, String>?> = _themeOverride.asStateFlow()

    // --- spaces and the open space ---
    internal val _spaces = MutableStateFlow<List<SpaceMeta>>(emptyList())
    val spaces: StateFlow<List<SpaceMeta>> = _spaces.asStateFlow()
    internal val _spacesError = MutableStateFlow<String?>(null)
    val spacesError: StateFlow<String?> = _spacesError.asStateFlow()
    private val _openSpaceId = MutableStateFlow<String?>(null)
    val openSpaceId: StateFlow<String?> = _openSpaceId.asStateFlow()
    internal val _tree = MutableStateFlow<List<TreeNode>>(emptyList())
    val tree: StateFlow<List<TreeNode>> = _tree.asStateFlow()
    internal val _spaceSync = MutableStateFlow<SpaceSyncDto>(SpaceSyncDto.Idle)
    val spaceSync: StateFlow<SpaceSyncDto> = _spaceSync.asStateFlow()
    internal val _spacePeers = MutableStateFlow<List<PeerDto>>(emptyList())
    val spacePeers: StateFlow<List<PeerDto>> = _spacePeers.asStateFlow()

    // --- the open doc ---
    internal val _openDocId = MutableStateFlow<String?>(null)
    val openDocId: StateFlow<String?> = _openDocId.asStateFlow()
    private val _openDocTypeHint = MutableStateFlow<String?>(null)
    val openDocTypeHint: StateFlow<String?> = _openDocTypeHint.asStateFlow()
    private val _openDocEditorJson = MutableStateFlow<String?>(null)
    val openDocEditorJson: StateFlow<String?> = _openDocEditorJson.asStateFlow()
    internal val _docPeers = MutableStateFlow<List<PeerDto>>(emptyList())
    val docPeers: StateFlow<List<PeerDto>> = _docPeers.asStateFlow()
    internal val _docSync = MutableStateFlow<DocSyncDto?>(null)
    val docSync: StateFlow<DocSyncDto?> = _docSync.asStateFlow()
    private val _docReloads = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val docReloads: SharedFlow<String> = _docReloads.asSharedFlow()
    val pendingOps = AtomicInteger(0)
    val deferredRefresh = AtomicBoolean(false)
    private val ops = Channel<EditOp>(Channel.UNLIMITED)
    private val _fileImages = MutableStateFlow<Map<String, Bitmap>>(emptyMap())
    val fileImages: StateFlow<Map<String, Bitmap>> = _fileImages.asStateFlow()
    private val _docSearchOpen = MutableStateFlow(false)
    val docSearchOpen: StateFlow<Boolean> = _docSearchOpen.asStateFlow()
    private val _docSearchTerm = MutableStateFlow("")
    val docSearchTerm: StateFlow<String> = _docSearchTerm.asStateFlow()
    private val _docSearchActiveIndex = MutableStateFlow(0)
    val docSearchActiveIndex: StateFlow<Int> = _docSearchActiveIndex.asStateFlow()
    var docSearchMatchCount = 0
    /** Whether the doc editor has focus (the formatting toolbar shows only then). */
    var editorFocused by mutableStateOf(false)
    private val _docViewMode = MutableStateFlow(DocViewMode.RENDERER)
    /** Whether an open page with a renderer is shown through it or as its document. */
    val docViewMode: StateFlow<DocViewMode> = _docViewMode.asStateFlow()
    private val _blockContext = MutableStateFlow("" to emptySet<String>())
    val blockContext: StateFlow<Pair<String, Set<String>>> = _blockContext.asStateFlow()
    /** Docs opened in the slideover, top last, each with the doc that was open before it. */
    private val _slideovers = MutableStateFlow<List<Pair<String, String?>>>(emptyList())
    /** The doc shown in the slideover, or null when none is open. */
    val slideover: StateFlow<String?> = _slideovers.map { it.lastOrNull()?.first }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // --- chat ---
    internal val _chatMessages = MutableStateFlow<List<ChatMessageDto>>(emptyList())
    val chatMessages: StateFlow<List<ChatMessageDto>> = _chatMessages.asStateFlow()
    internal val _chatTyping = MutableStateFlow<String?>(null)
    val chatTyping: StateFlow<String?> = _chatTyping.asStateFlow()
    internal var typingClearJob: Job? = null
    private val _openChannel = MutableStateFlow<Pair<String, String>?>(null)
    /** The open chat channel: (channel doc id, title). */
    val openChannel: StateFlow<Pair<String, String>?> = _openChannel.asStateFlow()

    init {
        session.setCacheDir(File(app.filesDir, "cache").apply { mkdirs() }.absolutePath)
        session.setKeystoreDir(keystoreDir)
        session.observeConnection(object : ConnectionObserver {
            override fun onConnectionChanged(state: ConnectionDto) = this@AppViewModel.onConnectionChanged(state)
        })
        session.observeSpaces(object : SpacesObserver {
            override fun onSpacesChanged(spaces: List<SpaceMeta>?, selectedId: String?) {
                if (spaces != null) publishSpaces(spaces)
            }
        })
        session.observeOpenSpace(object : OpenSpaceObserver {
            override fun onSpacePeersChanged(peers: List<PeerDto>) = publishSpacePeers(peers)
            override fun onSyncStateChanged(state: SpaceSyncDto) = updateSpaceSync(this@AppViewModel, state)
            override fun onTreeChanged(nodes: List<TreeNode>) = updateTree(this@AppViewModel, nodes)
        })
        session.observeOpenDoc(object : OpenDocObserver {
            override fun onDocContentChanged(content: DocContentDto) {
                viewModelScope.launch { reconcileDocContent(this@AppViewModel) }
            }
            override fun onDocPayloadChanged(payload: DocPayloadDto) {}
            override fun onDocPeersChanged(peers: List<PeerDto>) = updateDocPeers(this@AppViewModel, peers)
            override fun onDocSyncChanged(state: DocSyncDto?) { if (state != null) updateDocSync(this@AppViewModel, state) }
        })
        session.observeChat(object : ChatObserver {
            override fun onChatMessagesChanged(messages: List<ChatMessageDto>) = updateChatMessages(this@AppViewModel, messages)
            override fun onChatTyping(channelDocId: String, userId: String) = startChatTyping(this@AppViewModel, userId)
        })
        // Connectivity back: resync when the user left auto-resync on.
        network.onRestore = { if (prefs.getAutoResync()) resyncNow() }
        // The op pump: the editor's ops reach the doc one at a time, in order.
        viewModelScope.launch {
            for (op in ops) {
                runCatching { applyPendingOp(op) }.onFailure { Log.e("Aperturo", "applyOp failed", it) }
                if (pendingOps.decrementAndGet() == 0 && deferredRefresh.getAndSet(false)) reconcile()
            }
        }
    }

    override fun onCleared() {
        network.dispose()
        ops.close()
        session.close()
    }

    fun onConnectionChanged(state: ConnectionDto) {
        viewModelScope.launch { onConnectionChangedJob(state) }
    }

    /** The session of a live (Connected or Offline) connection, else null. */
    private fun currentInfo(): SessionInfo? = when (val c = _connection.value) {
        is ConnectionDto.Connected -> c.info
        is ConnectionDto.Offline -> c.info
        else -> null
    }

    /** The local identity the theme override is stored under: server and user. */
    internal fun identityKey(): String? = currentInfo()?.let { "${it.serverUrl}::${it.username}" }

    /** On start: select the last server and resume its stored sign-in, if any. */
    fun bootstrap() {
        if (bootstrapped) return
        bootstrapped = true
        val url = prefs.getLastServerUrl() ?: return
        val server = _servers.value.firstOrNull { it.url == url } ?: return
        _selectedServer.value = server
        val user = secure.lastUsername ?: return
        val token = secure.getToken(url, user) ?: return
        val keystore = if (secure.lastAuthMethod == "crypto") keystoreDir else null
        signIn(url, null) { session.resume(ResumeRequest(url, user, token, keystore)) }
    }

    fun onboardingSeen(): Boolean = prefs.getOnboardingSeen()
    fun markOnboardingSeen() = prefs.setOnboardingSeen(true)

    fun setThemeColors(primary: String, neutral: String) {
        identityKey()?.let { prefs.saveThemeOverride(it, primary, neutral) }
        _themeOverride.value = primary to neutral
    }

    /** Drops the chosen colours, back to the identity's own. */
    fun resetThemeColors() {
        identityKey()?.let { prefs.clearThemeOverride(it) }
        _themeOverride.value = null
    }

    // --- servers ---

    /** Probes [url] and saves the server with its name and sign-in methods; returns why it failed, or null. */
    suspend fun addServer(url: String): String? {
        val probed = try {
            session.probeServer(url.trim())
        } catch (e: Exception) {
            return errorText(e)
        }
        val server = SavedServer(
            url = probed.url,
            name = probed.name,
            authMethods = probed.authMethods.map { it.name.lowercase() },
            anonymousAllowed = AuthMethodDto.ANONYMOUS in probed.authMethods || probed.anonymousLevel != null,
            registrationAllowed = probed.registrationAllowed,
        )
        _servers.value = _servers.value.filter { it.url != server.url } + server
        prefs.saveServers(_servers.value)
        return null
    }

    /** Picks a server (remembered as the last one); null goes back to the server list. */
    fun selectServer(server: SavedServer?) {
        _selectedServer.value = server
        prefs.setLastServerUrl(server?.url)
        if (_connection.value is ConnectionDto.Failed) onConnectionChanged(ConnectionDto.Disconnected)
    }

    fun removeServer(server: SavedServer) {
        _servers.value = _servers.value.filter { it.url != server.url }
        prefs.saveServers(_servers.value)
        if (_selectedServer.value?.url == server.url) selectServer(null)
    }

    // --- sign-in ---

    fun signInWithPassword(username: String, password: String) {
        val url = _selectedServer.value?.url ?: return
        signIn(url, "password") { session.connect(ConnectRequest(url, username, password)) }
    }

    fun signInWithCrypto(displayName: String) {
        val url = _selectedServer.value?.url ?: return
        signIn(url, "crypto") { session.connectWithCrypto(url, keystoreDir, displayName) }
    }

    fun signInAnonymously() {
        val url = _selectedServer.value?.url ?: return
        signIn(url, null) { session.connectAnonymous(url) }
    }

    /** Runs a sign-in; a keyed one ([method] set) stores its token for resuming. The session reports a failure as Failed. */
    private fun signIn(url: String, method: String?, connect: suspend () -> SessionInfo) {
        viewModelScope.launch {
            try {
                val info = connect()
                if (method != null) {
                    secure.setToken(url, info.username, info.token)
                    secure.lastUsername = info.username
                    secure.lastAuthMethod = method
                }
            } catch (e: Exception) {
                Log.e("Aperturo", "sign-in failed", e)
            }
        }
    }

    /** Signs this device in from a pairing code another device showed ("serverUrl|sessionToken"). */
    suspend fun signInWithPairing(code: String): Boolean {
        val url = code.substringBefore('|')
        val token = code.substringAfter('|', "")
        if (token.isEmpty()) return false
        return runCatching { session.loginWithDeviceSession(url, token) }
            .onSuccess { info ->
                secure.setToken(url, info.username, info.token)
                secure.lastUsername = info.username
                secure.lastAuthMethod = "pairing"
            }.isSuccess
    }

    /** A pairing code for another device ("serverUrl|sessionToken"), or null when none can be made. */
    suspend fun mintPairingPayload(): String? {
        val info = currentInfo() ?: return null
        return runCatching { session.createDeviceSession(android.os.Build.MODEL ?: "device") }
            .map { "${info.serverUrl}|${it.sessionToken}" }.getOrNull()
    }

    /** The recovery phrase of the signed-in crypto identity kept in the keystore, or null when there is none. */
    suspend fun recoveryPhrase(): List<String>? {
        val key = currentInfo()?.publicKey ?: return null
        if (runCatching { session.cryptoIdentityPublicKey(keystoreDir) }.getOrNull() != key) return null
        return runCatching { session.cryptoIdentityMnemonic(keystoreDir) }.getOrNull()
            ?.split(' ')?.filter { it.isNotEmpty() }?.ifEmpty { null }
    }

    fun setAppFont(key: String) {
        prefs.setAppFont(key)
        _appFont.value = key
    }

    fun logout() {
        val info = currentInfo()
        viewModelScope.launch { logoutJob(info?.serverUrl, info?.username) }
    }

    // --- spaces ---

    fun openSpace(id: String) {
        clearOpenDocState()
        _openSpaceId.value = id
        viewModelScope.launch {
            runCatching { session.openSpace(id) }
                .onFailure { _spacesError.value = "Open space: ${errorText(it)}" }
        }
    }

    internal fun clearOpenSpace() {
        runCatching { session.closeSpace() }
        _openSpaceId.value = null
        _tree.value = emptyList()
        _spacePeers.value = emptyList()
        _spaceSync.value = SpaceSyncDto.Idle
        clearOpenDocState()
    }

    /** Marks the shown [spacesError] as seen. */
    fun clearSpacesError() {
        _spacesError.value = null
    }

    fun resyncNow() {
        viewModelScope.launch { resyncNowBody(_openSpaceId.value) }
    }

    /** Runs a tree edit in the background; a failure is shown through [spacesError]. */
    private fun treeEdit(what: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                Log.e("Aperturo", "$what failed", e)
                _spacesError.value = "$what: ${errorText(e)}"
            }
        }
    }

    fun createSpace(name: String) = treeEdit("New space") {
        val space = session.createSpace(name, null, false)
        openSpace(space.id)
    }

    fun createTopLevel(label: String, pageType: String) = treeEdit("New page") {
        openDoc(session.createTopLevelInSpace(label, pageType))
    }

    fun createChild(parentId: String, label: String, pageType: String) = treeEdit("New page") {
        openDoc(session.createChildInSpace(parentId, label, pageType))
    }

    /** A child page created in place (e.g. a tile), without opening it. */
    fun createChildInline(parentId: String, label: String) = treeEdit("New page") {
        session.createChildInSpace(parentId, label, PageType.DOC.raw)
    }

    /** A child page created in place; its id, or null when it could not be made. */
    override suspend fun createNodeReturningId(parentId: String, label: String): String? = try {
        session.createChildInSpace(parentId, label, PageType.DOC.raw)
    } catch (e: Exception) {
        _spacesError.value = "New page: ${errorText(e)}"
        null
    }

    override fun moveNodeUnder(childId: String, newParentId: String) = treeEdit("Move") {
        session.moveNodeInSpace(childId, newParentId, null)
    }

    override fun setNodeMetaMany(entriesJson: String) = treeEdit("Properties") {
        session.setNodeMetaManyInSpace(entriesJson)
    }

    override suspend fun graphReferenceEdges(nodeIds: List<String>): List<Pair<String, String>> =
        session.graphReferenceEdges(nodeIds).map { it.source to it.target }

    fun deleteNode(id: String) = treeEdit("Delete") {
        session.deleteNodeInSpace(id)
        if (_openDocId.value == id) closeDoc()
    }

    suspend fun duplicateNode(id: String) {
        try {
            session.duplicateNodeInSpace(id)
        } catch (e: Exception) {
            _spacesError.value = "Duplicate: ${errorText(e)}"
        }
    }

    fun moveNode(id: String, newParentId: String?, order: Double) = treeEdit("Move") {
        session.moveNodeInSpace(id, newParentId, order)
    }

    fun renameNode(id: String, label: String) {
        viewModelScope.launch { renameNode(this@AppViewModel, id, label) }
    }

    fun changeNodeType(id: String, pageType: String) = treeEdit("Change type") {
        session.changeNodeTypeInSpace(id, pageType)
        if (_openDocId.value == id) _openDocTypeHint.value = pageType
    }

    fun setNodeMeta(id: String, patchJson: String) = treeEdit("Properties") {
        session.setNodeMetaInSpace(id, patchJson)
    }

    /** Pages of the visible spaces whose label or text holds [query]. */
    suspend fun searchDocs(query: String): List<SearchHitDto> = try {
        session.searchDocs(query, null)
    } catch (e: Exception) {
        _spacesError.value = "Search: ${errorText(e)}"
        emptyList()
    }

    /** Opens a search hit's page, opening its space first when another one is open. */
    fun openSearchHit(hit: SearchHitDto) = treeEdit("Open") {
        val space = hit.spaceId
        if (space != null && space != _openSpaceId.value) {
            clearOpenDocState()
            _openSpaceId.value = space
            session.openSpace(space)
        }
        openDoc(hit.docId)
    }

    fun treeLabelFor(id: String): String? = _tree.value.firstOrNull { it.id == id }?.label
    fun treeIconFor(id: String): String? = _tree.value.firstOrNull { it.id == id }?.icon

    // --- docs ---

    fun openDoc(id: String) {
        _slideovers.value = emptyList()
        viewModelScope.launch { openDocAndLoad(id) }
    }

    internal suspend fun openDocAndLoad(id: String) {
        drainOpenDoc()
        try {
            session.openDoc(id)
        } catch (e: Exception) {
            _spacesError.value = "Open: ${errorText(e)}"
            return
        }
        _openDocTypeHint.value = _tree.value.firstOrNull { it.id == id }?.pageType
        _openDocEditorJson.value = runCatching { session.currentOpenDocEditorJson() }.getOrNull()
        _openDocId.value = id
    }

    /** Waits until the ops the editor already sent have reached the doc. */
    internal suspend fun drainOpenDoc() {
        while (pendingOps.get() > 0) delay(10)
    }

    internal fun clearOpenDocState() {
        _openDocId.value = null
        _openDocTypeHint.value = null
        _openDocEditorJson.value = null
        _docPeers.value = emptyList()
        _docSync.value = null
        _fileImages.value = emptyMap()
        _slideovers.value = emptyList()
    }

    fun closeDoc() {
        viewModelScope.launch {
            drainOpenDoc()
            runCatching { session.closeDoc() }
            clearOpenDocState()
        }
    }

    /** Opens [id] above the current doc; [closeTopSlideover] goes back to it. */
    fun openInSlideover(id: String) {
        val restore = _openDocId.value
        viewModelScope.launch {
            openDocAndLoad(id)
            _slideovers.value = _slideovers.value + (id to restore)
        }
    }

    fun closeTopSlideover() {
        val top = _slideovers.value.lastOrNull() ?: return
        _slideovers.value = _slideovers.value.dropLast(1)
        viewModelScope.launch { closeTopSlideoverJob(top.second) }
    }

    /** Re-reads the open doc after a change from elsewhere and hands it to the editor. */
    internal suspend fun reconcile() {
        val json = runCatching { session.currentOpenDocEditorJson() }.getOrNull() ?: return
        _openDocEditorJson.value = json
        _docReloads.emit(json)
    }

    fun submitEditOp(op: EditOp) {
        pendingOps.incrementAndGet()
        ops.trySend(op)
    }

    internal suspend fun applyOp(op: EditOp): String = when (op) {
        is EditOp.TextInput -> session.applyOpenDocTextInputAtPath(op.path.map { it.toUInt() }, op.from.toUInt(), op.length.toUInt(), op.text)
        is EditOp.MultiBlockReplace -> session.applyOpenDocMultiBlockReplace(
            op.fromBlock.toUInt(), op.fromOffset.toUInt(), op.toBlock.toUInt(), op.toOffset.toUInt(), op.replacement,
        )
        is EditOp.SplitBlock -> session.applyOpenDocSplitBlock(op.blockIndex.toUInt(), op.from.toUInt())
        is EditOp.SplitListItem -> session.applyOpenDocSplitListItem(op.path.map { it.toUInt() }, op.from.toUInt())
        is EditOp.JoinBackward -> session.applyOpenDocJoinBackward(op.blockIndex.toUInt())
        is EditOp.JoinListItem -> session.applyOpenDocJoinListItem(op.path.map { it.toUInt() })
        is EditOp.Command -> session.applyOpenDocEditorCommand(op.name, op.arg ?: "", op.anchor.toUInt(), op.head.toUInt())
    }

    /** Shares the local caret with the doc's peers. */
    fun publishDocSelection(anchor: UInt, head: UInt) {
        val info = currentInfo() ?: return
        val color = identityAccent(info.publicKey, info.username) ?: 0
        viewModelScope.launch {
            runCatching {
                session.publishDocAwareness(
                    info.username, String.format("#%06X", color and 0xFFFFFF), info.username,
                    info.publicKey ?: "", SelectionDto(anchor, head),
                )
            }
        }
    }

    fun publishDocAwarenessCustom(json: String) {
        viewModelScope.launch { runCatching { session.publishDocAwarenessCustom(json) } }
    }

    /** Tells the peers [keys] that they were mentioned in the open page. */
    fun notifyDocMention(keys: List<String>) = treeEdit("Mention") {
        session.notifyDocMention(keys, _openDocId.value?.let { treeLabelFor(it) } ?: "")
    }

    fun setDocViewMode(mode: DocViewMode) {
        _docViewMode.value = mode
    }

    fun setBlockContext(label: String, marks: Set<String>) {
        _blockContext.value = label to marks
    }

    fun toggleDocSearch() {
        _docSearchOpen.value = !_docSearchOpen.value
        if (!_docSearchOpen.value) _docSearchTerm.value = ""
    }

    fun setDocSearchTerm(term: String) {
        _docSearchTerm.value = term
        _docSearchActiveIndex.value = 0
    }

    /** Moves the active find match by [delta], wrapping over the editor's last match count. */
    fun stepDocSearch(delta: Int) {
        _docSearchActiveIndex.value = DocSearch.wrapIndex(_docSearchActiveIndex.value + delta, docSearchMatchCount) ?: 0
    }

    /** Shares a page's plain text through the system share sheet; the open page stays open. */
    suspend fun exportText(docId: String) {
        val back = _openDocId.value?.takeIf { it != docId }
        val text = try {
            if (_openDocId.value != docId) {
                drainOpenDoc()
                session.openDoc(docId)
            }
            session.exportOpenDocPlainText()
        } catch (e: Exception) {
            _spacesError.value = "Export: ${errorText(e)}"
            null
        }
        // The core had the page open only to read it: the page on screen is opened again.
        if (back != null) openDocAndLoad(back)
        if (text == null) return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        app.startActivity(Intent.createChooser(send, treeLabelFor(docId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // --- files ---

    /** Uploads a picked or pasted file into the open doc and inserts it as a file block at [pos]. */
    fun uploadPickedFile(uri: Uri, pos: Int) {
        val docId = _openDocId.value ?: return
        val resolver = app.contentResolver
        viewModelScope.launch {
            try {
                val bytes = readPickedFileBytes(resolver, uri) ?: return@launch
                val name = pickedFileName(resolver, uri) ?: "file"
                val mime = resolver.getType(uri) ?: "application/octet-stream"
                val up = session.uploadFile(docId, bytes, name, mime)
                val attrs = buildJsonObject {
                    put("uploadId", up.id); put("docId", docId); put("filename", up.filename)
                    put("mimeType", up.mimeType ?: mime)
                }
                submitEditOp(EditOp.Command("insertFileBlock", attrs.toString(), pos, pos))
            } catch (e: Exception) {
                _spacesError.value = "Upload: ${errorText(e)}"
            }
        }
    }

    /** Uploads a picked image for the tile [tileId] and records it in the tile's meta as its cover. */
    fun uploadTileCover(tileId: String, uri: Uri) = treeEdit("Cover") {
        val resolver = app.contentResolver
        val bytes = readCoverBytes(resolver, uri) ?: return@treeEdit
        val mime = resolver.getType(uri) ?: "image/*"
        val up = session.uploadFile(tileId, bytes, pickedFileName(resolver, uri) ?: "cover", mime)
        val patch = buildJsonObject {
            put("coverUploadId", up.id); put("coverDocId", tileId); put("coverMimeType", up.mimeType ?: mime)
        }
        session.setNodeMetaInSpace(tileId, patch.toString())
    }

    fun currentFileImage(uploadId: String): Bitmap? = _fileImages.value[uploadId]

    /** Downloads a file block's image (or a video's poster) once, for the editor to draw. */
    fun ensureFileImage(uploadId: String, docId: String?, mime: String) {
        val doc = docId ?: _openDocId.value ?: return
        if (uploadId in _fileImages.value) return
        viewModelScope.launch {
            val bmp = fileImageBitmap(doc, uploadId, mime.startsWith("video/")) ?: return@launch
            _fileImages.value = _fileImages.value + (uploadId to bmp)
        }
    }

    /** Opens a file block's file in the app the system picks for its type. */
    fun openFileBlock(uploadId: String, docId: String, filename: String, mime: String) {
        viewModelScope.launch {
            val file = openFileBlockFile(docId.ifEmpty { _openDocId.value ?: "" }, uploadId, filename, app) ?: return@launch
            val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime.ifEmpty { "*/*" })
            runCatching { app.startActivity(view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }

    // --- chat ---

    /** Opens (creating it if needed) the direct-message channel with another user. */
    fun openDirectMessage(key: String, name: String) {
        viewModelScope.launch {
            try {
                val channel = session.findOrCreateDmChannel(key)
                session.openChannel(channel)
                _openChannel.value = channel to name
            } catch (e: Exception) {
                _spacesError.value = "Message: ${errorText(e)}"
            }
        }
    }

    private val _chatAnchor = MutableStateFlow<String?>(null)
    /** The message the open channel was opened at (from the inbox), or null. */
    val chatAnchor: StateFlow<String?> = _chatAnchor.asStateFlow()
    private val _inbox = MutableStateFlow<List<InboxEntryDto>>(emptyList())
    /** The inbox, unread entries first. */
    val inbox: StateFlow<List<InboxEntryDto>> = _inbox.asStateFlow()

    /** Opens a channel; the core reports its messages through the chat observer. */
    fun openChannel(id: String, title: String, atMessage: String? = null) {
        session.openChannel(id)
        _chatAnchor.value = atMessage
        _openChannel.value = id to title
    }

    /** Opens the open space's own channel (its id is the space's), titled with the space's name. */
    fun openSpaceChannel() {
        val id = _openSpaceId.value ?: return
        openChannel(id, _spaces.value.firstOrNull { it.id == id }?.label ?: "Chat")
    }

    fun closeChannel() {
        session.closeChannel()
        _openChannel.value = null
        _chatAnchor.value = null
        _chatMessages.value = emptyList()
    }

    /** Sends [text] to the open channel; each peer of the space named "@name" in it is mentioned. */
    fun sendChatMessage(text: String, replyTo: String?) = treeEdit("Send") {
        val mentions = _spacePeers.value.filter { !it.isLocal && !it.name.isNullOrEmpty() && "@${it.name}" in text }
            .mapNotNull { it.publicKey?.takeIf { k -> k.isNotEmpty() } ?: it.userId?.takeIf { k -> k.isNotEmpty() } }
        session.sendChatMessage(text, mentions.distinct(), replyTo)
    }

    fun editChatMessage(id: String, text: String) = treeEdit("Edit message") { session.editChatMessage(id, text) }

    fun deleteChatMessage(id: String) = treeEdit("Delete message") { session.deleteChatMessage(id) }

    /** Tells the channel's other members that this user is typing. */
    fun typingInChannel() = session.typingInChannel()

    private suspend fun loadInbox() {
        _inbox.value = session.fetchInbox(null, null, false).entries.sortedBy { it.read }
    }

    fun refreshInbox() = treeEdit("Inbox") { loadInbox() }

    /** Marks [entry] read and opens where it points: a page it was mentioned in, else its channel at the message. */
    fun openInboxEntry(entry: InboxEntryDto) = treeEdit("Inbox") {
        session.markInboxRead(InboxMarkReadDto.One(entry.id))
        loadInbox()
        if (entry.kind == "doc_mention") openDoc(entry.channelDocId)
        else openChannel(entry.channelDocId, _spaces.value.firstOrNull { it.id == entry.channelDocId }?.label ?: entry.senderName ?: "Chat", entry.messageId)
    }

    fun markAllInboxRead() = treeEdit("Inbox") {
        session.markInboxRead(InboxMarkReadDto.All)
        loadInbox()
    }
}

/** The text of a session error, without the binding's "v1=" wrapping. */
internal fun errorText(t: Throwable): String = when (t) {
    is AperturaException.Auth -> t.v1
    is AperturaException.Generic -> t.v1
    is AperturaException.Network -> t.v1
    else -> t.message ?: t.toString()
}
