#!/bin/sh
# Starts the PC receiver stand-in (PcReceiver.java) in its own network namespace (run as root).
# The phone side (the app under Robolectric) binds 7990/7991/7993 on all interfaces, the PC side
# 7990/7991/7994, so they get separate namespaces joined by a veth pair:
#   phone: vphone 10.77.0.1/24 (root namespace)   PC: vpc 10.77.0.2/24 (namespace pcns)
# Usage: start.sh [name [password [folder [logfile]]]]   |   start.sh stop
# Log of received messages: /tmp/pc-receiver.log (default), console: /tmp/pc-receiver.out,
# pid: /tmp/pc-receiver.pid.
NS=pcns
PIDFILE=/tmp/pc-receiver.pid
OUT=/tmp/pc-receiver.out
DIR=$(cd "$(dirname "$0")" && pwd)

stop() {
    if [ -f "$PIDFILE" ]; then
        kill "$(cat "$PIDFILE")" 2>/dev/null
        rm -f "$PIDFILE"
    fi
    for pid in $(ip netns pids "$NS" 2>/dev/null); do
        kill "$pid" 2>/dev/null
    done
    ip link del vphone 2>/dev/null
    ip netns del "$NS" 2>/dev/null
    return 0
}

if [ "$1" = "stop" ]; then
    stop
    exit 0
fi

NAME=${1:-StandInPC}
PASSWORD=${2:-}
FOLDER=${3:-/tmp/pc-receiver-files}
LOG=${4:-/tmp/pc-receiver.log}

stop
set -e
ip netns add "$NS"
ip link add vphone type veth peer name vpc
ip link set vpc netns "$NS"
ip addr add 10.77.0.1/24 brd + dev vphone
ip link set vphone up
ip netns exec "$NS" ip addr add 10.77.0.2/24 brd + dev vpc
ip netns exec "$NS" ip link set vpc up
ip netns exec "$NS" ip link set lo up
# Discovery goes to the subnet broadcast 10.77.0.255: answer it and don't drop it.
ip netns exec "$NS" sysctl -q -w net.ipv4.icmp_echo_ignore_broadcasts=0
set +e

mkdir -p "$FOLDER"
: > "$OUT"
nohup ip netns exec "$NS" java "$DIR/PcReceiver.java" "$NAME" "$PASSWORD" "$FOLDER" "$LOG" >"$OUT" 2>&1 &
echo $! > "$PIDFILE"

# Wait until it listens (the single-file launch compiles first).
i=0
while [ $i -lt 60 ]; do
    if grep -q " ready " "$OUT"; then
        echo "pc-receiver: $(grep ' ready ' "$OUT")"
        exit 0
    fi
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
        break
    fi
    sleep 0.5
    i=$((i + 1))
done
echo "pc-receiver: did not start, see $OUT" >&2
cat "$OUT" >&2
exit 1
