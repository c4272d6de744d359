#!/usr/bin/env bash
# Avvia l'app (README): il server IRC locale, poi MainActivity sotto Robolectric puntata a esso.
cd "$(dirname "$0")" && bash stubs/irc-server.sh || exit 1
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2 || exit 1
exec java -Dirc.server=127.0.0.1 -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.dorritra.chat.Avvio
