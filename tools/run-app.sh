#!/usr/bin/env bash
# The start command: builds if needed, then runs the app under Robolectric from its launcher
# Activity (AppLauncher, in src/test) with the backend stand-in in the same JVM. Commands come from
# stdin, one a line (README, "Start"). Usage: tools/run-app.sh [ActivityClass]
set -euo pipefail
cd "$(dirname "$0")/.."
STAMP=target/.run-app-built
if [ ! -d target/test-classes ] || [ ! -f target/test-classpath.txt ] || [ ! -f "$STAMP" ] ||
   [ -n "$(find src stubs pom.xml tools -newer "$STAMP" -type f -print -quit)" ]; then
    echo "[run-app] building (mvn -q -DskipTests test-compile)" >&2
    mvn -q -DskipTests test-compile </dev/null >&2
    touch "$STAMP"
fi
if [ ! -s target/maven-repo.txt ]; then
    mvn -q help:evaluate -Dexpression=settings.localRepository -DforceStdout </dev/null | sed 's/\x1b\[[0-9;]*m//g' > target/maven-repo.txt
fi
exec java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$(cat target/maven-repo.txt)" \
    jallevel.android.premiersoft.net.jallevel.AppLauncher "$@"
