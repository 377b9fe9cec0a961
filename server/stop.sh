#!/usr/bin/env bash
# Stops what start.sh started: Parse Server by its pid, then the private PostgreSQL cluster.
set -u
cd "$(dirname "$0")"
data=$PWD/data
[ -f "$data/parse.pid" ] && kill "$(cat "$data/parse.pid")" 2>/dev/null
rm -f "$data/parse.pid"
[ -f "$data/pg/PG_VERSION" ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$data/pg" -m fast stop
exit 0
