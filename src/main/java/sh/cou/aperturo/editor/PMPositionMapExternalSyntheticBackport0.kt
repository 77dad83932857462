package sh.cou.aperturo.editor
