#!/usr/bin/env bash
# Stops the local Parse Server and its PostgreSQL, started by start.sh.
run=/tmp/local-parse-server
[ -f $run/server.pid ] && kill "$(cat $run/server.pid)" && rm $run/server.pid
runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -s -D $run/pg stop
