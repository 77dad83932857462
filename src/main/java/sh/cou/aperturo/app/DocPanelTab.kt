package sh.cou.aperturo.app

/** Tabs of the open document's side panel; the top bar's info button opens it on INFO. */
enum class DocPanelTab { INFO }
