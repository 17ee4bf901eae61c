#!/usr/bin/env bash
# Starts the local Parse Server that TorroRen downloads from: PostgreSQL 15 with PostGIS on
# 127.0.0.1:5433 (a new, empty database each start), then parse-server (config.json) on
# 127.0.0.1:1337, and waits until /parse/health answers. Stop it with stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
run=/tmp/local-parse-server
pgbin=/usr/lib/postgresql/15/bin
export PGOPTIONS=--client-min-messages=warning
psql="psql -q -h 127.0.0.1 -p 5433 -U postgres"

mkdir -p $run
chown postgres $run
[ -f $run/pg/PG_VERSION ] || runuser -u postgres -- $pgbin/initdb -A trust -U postgres -D $run/pg > $run/initdb.log
runuser -u postgres -- $pgbin/pg_ctl status -D $run/pg > /dev/null ||
    runuser -u postgres -- $pgbin/pg_ctl -w -s -D $run/pg -l $run/pg.log -o "-c listen_addresses=127.0.0.1 -p 5433 -k $run" start
$psql -c "DROP DATABASE IF EXISTS parse" -c "CREATE DATABASE parse"
$psql -d parse -c "CREATE EXTENSION postgis"

[ -d node_modules ] || npm ci --no-audit --no-fund
rm -rf files
node_modules/.bin/parse-server config.json > $run/server.log 2>&1 &
echo $! > $run/server.pid
for i in $(seq 1 60); do
    curl -sf http://127.0.0.1:1337/parse/health | grep -q '"ok"' && exit 0
    sleep 1
done
cat $run/server.log
exit 1
