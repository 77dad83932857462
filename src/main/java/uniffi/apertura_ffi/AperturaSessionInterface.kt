/*
 * Declares the session API as typed signatures covering editing of an open document, spaces and
 * their nodes, chat, the inbox, authentication and crypto identity. Members marked suspend must be
 * called from a coroutine or another suspend function, and the rest return synchronously,
 * including most of the current-state getters. @Throws puts AperturaException into the JVM
 * signature, so Java callers see it as a checked exception, while Kotlin callers are never forced
 * to catch it. Methods that take an observer accept callback objects such as ChatObserver.
 */
package uniffi.apertura_ffi

interface AperturaSessionInterface {
    
    /**
     * anchor and head are unsigned 32-bit values, so any position from 0 to 4294967295 fits. A
     * negative Int converted with toUInt() wraps rather than failing, so -1 becomes 4294967295.
     */
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocEditorCommand`(`cmdName`: kotlin.String, `cmdArg`: kotlin.String, `anchor`: kotlin.UInt, `head`: kotlin.UInt): kotlin.String
    
    /**
     * Takes one unsigned block index. Like every applyOpenDoc member, it suspends, declares
     * AperturaException and returns a String.
     */
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocJoinBackward`(`blockIdx`: kotlin.UInt): kotlin.String
    
    /**
     * Identifies the target with a List<UInt> path instead of a single block index, and the type
     * allows a list of any length, including an empty one.
     */
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocJoinListItem`(`path`: List<kotlin.UInt>): kotlin.String
    
    /**
     * Takes a start pair (fromBlock, fromOffset), an end pair (toBlock, toOffset) and replacement
     * text. Nothing in the signature requires the start pair to come before the end pair.
     */
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocMultiBlockReplace`(`fromBlock`: kotlin.UInt, `fromOffset`: kotlin.UInt, `toBlock`: kotlin.UInt, `toOffset`: kotlin.UInt, `replacement`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocSplitBlock`(`blockIdx`: kotlin.UInt, `from`: kotlin.UInt): kotlin.String
    
    /**
     * This is the path-addressed counterpart of applyOpenDocSplitBlock. It uses the same from
     * offset but names the target with a List<UInt> path instead of one index.
     */
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocSplitListItem`(`path`: List<kotlin.UInt>, `from`: kotlin.UInt): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocTextInput`(`blockIdx`: kotlin.UInt, `from`: kotlin.UInt, `length`: kotlin.UInt, `text`: kotlin.String): kotlin.String
    
    /**
     * This is the path-addressed variant of applyOpenDocTextInput, taking the same from, length
     * and text arguments.
     */
    @Throws(AperturaException::class)
    suspend fun `applyOpenDocTextInputAtPath`(`path`: List<kotlin.UInt>, `from`: kotlin.UInt, `length`: kotlin.UInt, `text`: kotlin.String): kotlin.String
    
    /**
     * Returns Unit, so the only sign of success is returning without an AperturaException.
     */
    @Throws(AperturaException::class)
    suspend fun `changeNodeTypeInSpace`(`docId`: kotlin.String, `pageType`: kotlin.String)
    
    /**
     * closeChannel, closeDoc and closeSpace are ordinary synchronous calls with no suspend, no
     * declared exception and no result.
     */
    fun `closeChannel`()
    
    fun `closeDoc`()
    
    fun `closeSpace`()
    
    /**
     * connect, connectAnonymous, connectWithCrypto, loginWithDeviceSession and resume all suspend
     * and return a SessionInfo, the same type that currentSession returns as nullable.
     */
    @Throws(AperturaException::class)
    suspend fun `connect`(`req`: ConnectRequest): SessionInfo
    
    @Throws(AperturaException::class)
    suspend fun `connectAnonymous`(`serverUrl`: kotlin.String): SessionInfo
    
    @Throws(AperturaException::class)
    suspend fun `connectWithCrypto`(`serverUrl`: kotlin.String, `keystoreDir`: kotlin.String, `displayName`: kotlin.String): SessionInfo
    
    @Throws(AperturaException::class)
    suspend fun `createChildInSpace`(`parentId`: kotlin.String, `label`: kotlin.String, `pageType`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `createDeviceSession`(`deviceName`: kotlin.String): DeviceSessionGrantDto
    
    @Throws(AperturaException::class)
    suspend fun `createSpace`(`name`: kotlin.String, `description`: kotlin.String?, `isPrivate`: kotlin.Boolean): SpaceMeta
    
    @Throws(AperturaException::class)
    suspend fun `createTopLevelInSpace`(`label`: kotlin.String, `pageType`: kotlin.String): kotlin.String
    
    suspend fun `cryptoIdentityMnemonic`(`keystoreDir`: kotlin.String): kotlin.String
    
    suspend fun `cryptoIdentityPublicKey`(`keystoreDir`: kotlin.String): kotlin.String
    
    /**
     * Like the other non-suspend current getters, this returns at once and declares no exception.
     * A list result can be empty but is never null by type.
     */
    fun `currentChatMessages`(): List<ChatMessageDto>
    
    /**
     * The result is nullable, so callers must handle null, just as with currentDocSync,
     * currentSession, currentSpaceSync and the three currentlyOpen ids.
     */
    fun `currentDoc`(): DocContentDto?
    
    fun `currentDocPeers`(): List<PeerDto>
    
    fun `currentDocSync`(): DocSyncDto?
    
    fun `currentDocUnsyncedCount`(): kotlin.UInt
    
    /**
     * Unlike the getters around them, currentOpenDocCodeText and currentOpenDocEditorJson suspend
     * and may throw, and both can still return null.
     */
    @Throws(AperturaException::class)
    suspend fun `currentOpenDocCodeText`(): kotlin.String?
    
    @Throws(AperturaException::class)
    suspend fun `currentOpenDocEditorJson`(): kotlin.String?
    
    fun `currentSession`(): SessionInfo?
    
    fun `currentSpacePeers`(): List<PeerDto>
    
    fun `currentSpaceSync`(): SpaceSyncDto?
    
    fun `currentSpaceTrash`(): List<TreeNode>
    
    fun `currentSpaceTree`(): List<TreeNode>
    
    /**
     * Returns kotlin.UInt, so the value can never be negative. currentDocUnsyncedCount has the
     * same shape.
     */
    fun `currentSpaceUnsyncedCount`(): kotlin.UInt
    
    fun `currentSpaces`(): List<SpaceMeta>
    
    fun `currentlyOpenChannelId`(): kotlin.String?
    
    fun `currentlyOpenDocId`(): kotlin.String?
    
    fun `currentlyOpenSpaceId`(): kotlin.String?
    
    @Throws(AperturaException::class)
    suspend fun `deleteChatMessage`(`messageId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `deleteNodeInSpace`(`docId`: kotlin.String)
    
    /**
     * maxLines is a UInt, so 0 is the smallest value a caller can pass. watchDocPreview takes the
     * same two arguments but returns Unit.
     */
    @Throws(AperturaException::class)
    suspend fun `docPreview`(`docId`: kotlin.String, `maxLines`: kotlin.UInt): DocPreviewDto
    
    /**
     * Returns the content as a ByteArray, the same type that uploadFile accepts for its data.
     */
    @Throws(AperturaException::class)
    suspend fun `downloadUpload`(`docId`: kotlin.String, `uploadId`: kotlin.String): kotlin.ByteArray
    
    /**
     * Suspends and returns an unsigned value, while retryResume returns only a Boolean.
     */
    @Throws(AperturaException::class)
    suspend fun `drainReplayQueue`(): kotlin.UInt
    
    @Throws(AperturaException::class)
    suspend fun `duplicateNodeInSpace`(`nodeId`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `editChatMessage`(`messageId`: kotlin.String, `content`: kotlin.String)
    
    /**
     * All five editor members are synchronous, declare AperturaException and take the markdown as
     * an argument. editorInsertLink and editorSetHeading can return null, while editorPlainText,
     * editorRoundTrip and editorToggleInline always return a String.
     */
    @Throws(AperturaException::class)
    fun `editorInsertLink`(`markdown`: kotlin.String, `start`: kotlin.UInt, `end`: kotlin.UInt, `href`: kotlin.String): kotlin.String?
    
    @Throws(AperturaException::class)
    fun `editorPlainText`(`markdown`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    fun `editorRoundTrip`(`markdown`: kotlin.String): kotlin.String
    
    /**
     * level is a UByte, so the type admits 0 through 255, and the signature enforces no narrower
     * range.
     */
    @Throws(AperturaException::class)
    fun `editorSetHeading`(`markdown`: kotlin.String, `cursor`: kotlin.UInt, `level`: kotlin.UByte): kotlin.String?
    
    @Throws(AperturaException::class)
    fun `editorToggleInline`(`markdown`: kotlin.String, `start`: kotlin.UInt, `end`: kotlin.UInt, `delim`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `emptySpaceTrash`(): List<kotlin.String>
    
    /**
     * Returns a Boolean, whereas the connect-style methods return a SessionInfo.
     */
    @Throws(AperturaException::class)
    suspend fun `enterOfflineCrypto`(`serverUrl`: kotlin.String, `username`: kotlin.String, `keystoreDir`: kotlin.String): kotlin.Boolean
    
    /**
     * Of the three export methods, only this one takes an argument. The Markdown and plain-text
     * exports take none.
     */
    @Throws(AperturaException::class)
    suspend fun `exportOpenDocHtml`(`fallback`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `exportOpenDocMarkdown`(): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `exportOpenDocPlainText`(): kotlin.String
    
    /**
     * before and limit are nullable with no defaults, so Kotlin callers must pass null explicitly
     * to leave them out. unreadOnly is always required.
     */
    @Throws(AperturaException::class)
    suspend fun `fetchInbox`(`before`: kotlin.Long?, `limit`: kotlin.UInt?, `unreadOnly`: kotlin.Boolean): InboxFetchDto
    
    @Throws(AperturaException::class)
    suspend fun `findOrCreateDmChannel`(`otherUserPubkey`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `forgetCryptoIdentity`(`keystoreDir`: kotlin.String)
    
    /**
     * Synchronous and takes no arguments, yet it still declares AperturaException.
     */
    @Throws(AperturaException::class)
    fun `generateMnemonic`(): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `graphReferenceEdges`(`nodeIds`: List<kotlin.String>): List<RefEdgeDto>
    
    @Throws(AperturaException::class)
    suspend fun `listDeviceSessions`(): List<DeviceSessionDto>
    
    @Throws(AperturaException::class)
    suspend fun `loadCachedSpaces`(`serverUrl`: kotlin.String): List<SpaceMeta>
    
    /**
     * Nullable, synchronous and with no declared exception, unlike cryptoIdentityPublicKey, which
     * suspends and needs a keystore directory.
     */
    fun `localPubkey`(): kotlin.String?
    
    @Throws(AperturaException::class)
    suspend fun `loginWithDeviceSession`(`serverUrl`: kotlin.String, `sessionToken`: kotlin.String): SessionInfo
    
    @Throws(AperturaException::class)
    suspend fun `logout`()
    
    @Throws(AperturaException::class)
    suspend fun `markInboxRead`(`target`: InboxMarkReadDto)
    
    /**
     * newParentId and order are nullable with no defaults, so a call such as moveNodeInSpace(id,
     * null, null) is valid by type.
     */
    @Throws(AperturaException::class)
    suspend fun `moveNodeInSpace`(`docId`: kotlin.String, `newParentId`: kotlin.String?, `order`: kotlin.Double?)
    
    @Throws(AperturaException::class)
    suspend fun `notifyDocMention`(`recipientPubkeys`: List<kotlin.String>, `docTitle`: kotlin.String)
    
    /**
     * Each of the six observe methods takes a callback object synchronously, returns Unit and
     * declares no exception.
     */
    fun `observeChat`(`observer`: ChatObserver)
    
    fun `observeConnection`(`observer`: ConnectionObserver)
    
    fun `observeEmbedPreviews`(`observer`: EmbedPreviewObserver)
    
    fun `observeOpenDoc`(`observer`: OpenDocObserver)
    
    fun `observeOpenSpace`(`observer`: OpenSpaceObserver)
    
    fun `observeSpaces`(`observer`: SpacesObserver)
    
    /**
     * openChannel is synchronous and declares nothing, while openDoc, openLocalDoc, openLocalSpace
     * and openSpace suspend and declare AperturaException.
     */
    fun `openChannel`(`channelDocId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `openDoc`(`docId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `openLocalDoc`(`docId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `openLocalSpace`(`spaceId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `openSpace`(`spaceId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `ping`(`name`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `probeServer`(`url`: kotlin.String): ProbedServerDto
    
    /**
     * Takes four identity strings plus a SelectionDto. publishSpaceAwareness takes the same four
     * strings without a selection, and publishDocAwarenessCustom takes one JSON string instead.
     */
    @Throws(AperturaException::class)
    suspend fun `publishDocAwareness`(`name`: kotlin.String, `color`: kotlin.String, `userId`: kotlin.String, `publicKey`: kotlin.String, `selection`: SelectionDto)
    
    @Throws(AperturaException::class)
    suspend fun `publishDocAwarenessCustom`(`json`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `publishSpaceAwareness`(`name`: kotlin.String, `color`: kotlin.String, `userId`: kotlin.String, `publicKey`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `purgeTrashEntryInSpace`(`docId`: kotlin.String): kotlin.Boolean
    
    @Throws(AperturaException::class)
    suspend fun `refreshSpaces`(): List<SpaceMeta>
    
    @Throws(AperturaException::class)
    suspend fun `renameNodeInSpace`(`docId`: kotlin.String, `label`: kotlin.String)
    
    /**
     * mnemonic is the only nullable parameter here, so a call that omits the mnemonic must still
     * supply a passphrase String.
     */
    @Throws(AperturaException::class)
    suspend fun `restoreCryptoIdentity`(`keystoreDir`: kotlin.String, `username`: kotlin.String, `mnemonic`: kotlin.String?, `passphrase`: kotlin.String): kotlin.String
    
    @Throws(AperturaException::class)
    suspend fun `restoreNodeInSpace`(`docId`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `resume`(`req`: ResumeRequest): SessionInfo
    
    /**
     * Synchronous, with no result and no declared exception, unlike retryResume, which suspends
     * and may throw.
     */
    fun `resyncOpenSpace`()
    
    @Throws(AperturaException::class)
    suspend fun `retryResume`(): kotlin.Boolean
    
    @Throws(AperturaException::class)
    suspend fun `revokeDeviceSession`(`sessionId`: kotlin.String)
    
    /**
     * limit is UInt?, so null and any value from 0 to 4294967295 are accepted by type. fetchInbox
     * uses the same optional limit shape.
     */
    @Throws(AperturaException::class)
    suspend fun `searchDocs`(`query`: kotlin.String, `limit`: kotlin.UInt?): List<SearchHitDto>
    
    /**
     * Accepts null as the id, and selectedSpaceId returns the same nullable String type.
     */
    fun `selectSpace`(`id`: kotlin.String?)
    
    fun `selectedSpaceId`(): kotlin.String?
    
    @Throws(AperturaException::class)
    suspend fun `sendChatMessage`(`content`: kotlin.String, `mentions`: List<kotlin.String>, `replyTo`: kotlin.String?): ChatMessageDto
    
    /**
     * setCacheDir declares AperturaException while setKeystoreDir declares none, although both are
     * synchronous.
     */
    @Throws(AperturaException::class)
    fun `setCacheDir`(`dir`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `setDocHeaderText`(`text`: kotlin.String): kotlin.Boolean
    
    fun `setKeystoreDir`(`dir`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `setNodeCheckedInSpace`(`nodeId`: kotlin.String, `checked`: kotlin.Boolean)
    
    @Throws(AperturaException::class)
    suspend fun `setNodeMetaInSpace`(`nodeId`: kotlin.String, `patchJson`: kotlin.String)
    
    /**
     * Unlike setNodeMetaInSpace, which pairs one nodeId with a patchJson, this takes a single
     * entriesJson string and no separate id.
     */
    @Throws(AperturaException::class)
    suspend fun `setNodeMetaManyInSpace`(`entriesJson`: kotlin.String)
    
    @Throws(AperturaException::class)
    suspend fun `setOpenDocCodeText`(`text`: kotlin.String)
    
    fun `stopDocPreviews`()
    
    fun `typingInChannel`()
    
    @Throws(AperturaException::class)
    suspend fun `updateDisplayName`(`name`: kotlin.String)
    
    /**
     * data is passed as a whole ByteArray, so the full content must be held in memory for the
     * duration of the call.
     */
    @Throws(AperturaException::class)
    suspend fun `uploadFile`(`docId`: kotlin.String, `data`: kotlin.ByteArray, `filename`: kotlin.String, `mimeType`: kotlin.String): UploadDto
    
    @Throws(AperturaException::class)
    suspend fun `watchDocPreview`(`docId`: kotlin.String, `maxLines`: kotlin.UInt)
    
    @Throws(AperturaException::class)
    suspend fun `writeOpenDocMarkdown`(`body`: kotlin.String)
    
    /**
     * This empty companion object exists so that extension members can be declared on
     * AperturaSessionInterface.Companion.
     */
    companion object
}
