# Sourced by the device stand-ins pm and am (not a device program): records a change in the file that
# DEVICE_LOG names and, while the host watches that log (DEVICE_LOG.applied exists), waits up to two
# seconds for the host to acknowledge that the change took effect.
device_change() {
	[ -n "$DEVICE_LOG" ] || return 0
	echo "$*" >> "$DEVICE_LOG"
	[ -f "$DEVICE_LOG.applied" ] || return 0
	end=$(wc -c < "$DEVICE_LOG")
	tries=0
	while [ "$(cat "$DEVICE_LOG.applied" 2>/dev/null || echo 0)" -lt "$end" ] && [ $tries -lt 100 ]; do
		sleep 0.02
		tries=$((tries + 1))
	done
}
