#!/usr/bin/env bash
# Starts the app's backend on 127.0.0.1 only: a private PostgreSQL cluster (port 5434) and
# Parse Server at http://127.0.0.1:1337/parse, installing what is missing first.
set -euo pipefail
cd "$(dirname "$0")"
here=$PWD
data=$here/data
pgbin=/usr/lib/postgresql/15/bin
port=5434

if [ ! -x "$pgbin/pg_ctl" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  apt-get update && apt-get install -y postgresql postgresql-15-postgis-3
fi
[ -d node_modules ] || npm ci

mkdir -p "$data"
chown postgres "$data"
pg() { runuser -u postgres -- "$@"; }
[ -f "$data/pg/PG_VERSION" ] || pg "$pgbin/initdb" -D "$data/pg" -U postgres --auth=trust >/dev/null
if ! pg "$pgbin/pg_ctl" -D "$data/pg" status >/dev/null; then
  pg "$pgbin/pg_ctl" -D "$data/pg" -l "$data/postgres.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p $port -k $data" start
fi
pg psql -h 127.0.0.1 -p $port -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='selfies'" | grep -q 1 \
  || pg createdb -h 127.0.0.1 -p $port -U postgres selfies

if ! { [ -f "$data/parse.pid" ] && kill -0 "$(cat "$data/parse.pid")" 2>/dev/null; }; then
  cd "$data"
  nohup "$here/node_modules/.bin/parse-server" "$here/config.json" > parse.log 2>&1 &
  echo $! > parse.pid
fi
for _ in $(seq 120); do
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null && { echo "backend up at http://127.0.0.1:1337/parse"; exit 0; }
  sleep 1
done
echo "Parse Server did not come up; see $data/parse.log" >&2
exit 1
