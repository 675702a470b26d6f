#!/usr/bin/env bash
# Stand-in for the Wi-Fi box's network: runs WifiBox.java (the box stand-in) in its own network
# namespace, since the app binds its UDP port to the same number it sends to. Usage:
#   with-box.sh CMD...
# Makes netns "wifibox" with a veth pair (wbox0 10.211.7.1/30 here, wbox1 10.211.7.2/30 in the
# namespace), starts the box there, exports BOX_IP and BOX_LOG, runs CMD and exits with its
# status. The namespace, the veth, the box and a log it made are always removed, leftovers of an
# earlier run first. Needs root and iproute2.
set -u

NS=wifibox
HOST_IF=wbox0
BOX_IF=wbox1
HOST_ADDR=10.211.7.1
BOX_ADDR=10.211.7.2
DIR=$(cd "$(dirname "$0")" && pwd)

if ! command -v ip >/dev/null 2>&1; then
	echo "with-box.sh: 'ip' not found; install iproute2 (apt-get install iproute2)" >&2
	exit 127
fi
if [ $# -eq 0 ]; then
	echo "usage: with-box.sh CMD..." >&2
	exit 2
fi

BOX_PID=
MADE_LOG=

# Ends the box (ours and any left in the namespace), then removes the namespace, the veth and the
# log made here.
cleanup() {
	local pids p i
	pids="$BOX_PID $(ip netns pids "$NS" 2>/dev/null)"
	for p in $pids; do
		kill "$p" 2>/dev/null
	done
	for p in $pids; do
		for i in $(seq 50); do
			kill -0 "$p" 2>/dev/null || break
			sleep 0.1
		done
		kill -9 "$p" 2>/dev/null
	done
	[ -n "$BOX_PID" ] && wait "$BOX_PID" 2>/dev/null
	BOX_PID=
	ip netns del "$NS" 2>/dev/null
	ip link del "$HOST_IF" 2>/dev/null
	[ -n "$MADE_LOG" ] && rm -f "$MADE_LOG"
	return 0
}

setup() {
	ip netns add "$NS" &&
	ip link add "$HOST_IF" type veth peer name "$BOX_IF" &&
	ip link set "$BOX_IF" netns "$NS" &&
	ip addr add "$HOST_ADDR/30" dev "$HOST_IF" &&
	ip link set "$HOST_IF" up &&
	ip netns exec "$NS" ip addr add "$BOX_ADDR/30" dev "$BOX_IF" &&
	ip netns exec "$NS" ip link set "$BOX_IF" up &&
	ip netns exec "$NS" ip link set lo up
}

cleanup
trap cleanup EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

if ! setup; then
	echo "with-box.sh: network setup failed (root needed)" >&2
	exit 1
fi

if [ -z "${BOX_LOG:-}" ]; then
	BOX_LOG=$(mktemp "${TMPDIR:-/tmp}/wifibox-XXXXXX")
	MADE_LOG=$BOX_LOG
fi
ip netns exec "$NS" java "$DIR/WifiBox.java" </dev/null >"$BOX_LOG" 2>&1 &
BOX_PID=$!

# Single-file java compiles first, so the box may take a while to bind its sockets.
for i in $(seq 300); do
	grep -q '^READY' "$BOX_LOG" && break
	if ! kill -0 "$BOX_PID" 2>/dev/null || [ "$i" -eq 300 ]; then
		echo "with-box.sh: the box did not start; its log $BOX_LOG:" >&2
		cat "$BOX_LOG" >&2
		exit 1
	fi
	sleep 0.1
done

export BOX_IP=$BOX_ADDR BOX_LOG
"$@"
status=$?
exit $status
