#!/usr/bin/env bash
# NickServ stand-in: a sign-in service is not rebuilt here. It joins the local IRC server as
# NickServ and answers REGISTER <password> and IDENTIFY <password> with a NOTICE to the sender;
# passwords are kept in memory, by nick.
declare -A password
exec 3<>/dev/tcp/127.0.0.1/6667 || exit 1
printf 'NICK NickServ\r\nUSER nickserv 0 * :NickServ\r\n' >&3
while IFS= read -r riga <&3; do
  riga=${riga%$'\r'}
  case "$riga" in
    PING*) printf 'PONG %s\r\n' "${riga#PING }" >&3 ;;
    :*' PRIVMSG NickServ :'*)
      da=${riga#:}; da=${da%%!*}
      read -r comando pw _ <<< "${riga#*' PRIVMSG NickServ :'}"
      case "${comando^^}" in
        REGISTER) password[$da]=$pw; risposta="Nick $da registrato" ;;
        IDENTIFY)
          if [ -z "${password[$da]+x}" ]; then risposta="Nick $da non registrato"
          elif [ "${password[$da]}" = "$pw" ]; then risposta="Password accettata, sei identificato come $da"
          else risposta="Password errata"; fi ;;
        *) risposta="Comandi: REGISTER <password>, IDENTIFY <password>" ;;
      esac
      printf 'NOTICE %s :%s\r\n' "$da" "$risposta" >&3 ;;
  esac
done
