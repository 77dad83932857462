package sh.cou.aperturo.app
