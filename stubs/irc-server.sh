#!/usr/bin/env bash
# Starts the local IRC server (Debian's ngircd with stubs/ngircd.conf, on 127.0.0.1:6667) and the
# NickServ stand-in (stubs/nickserv.sh), unless a server already answers there.
cd "$(dirname "$0")" || exit 1
risponde() { (exec 3<>/dev/tcp/127.0.0.1/6667) 2>/dev/null; }
risponde && exit 0
/usr/sbin/ngircd -n -f "$PWD/ngircd.conf" >/tmp/ngircd.log 2>&1 &
for _ in $(seq 50); do risponde && break; sleep 0.1; done
nohup bash nickserv.sh >/tmp/nickserv.log 2>&1 &
risponde
