#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): puts the AARs' classes on the class path and has
# aapt make R for the app, ActionBarSherlock and the AVL library stand-in, as notes/BUILD.md describes.
# Arguments: the local Maven repository, Android's framework-res.apk.
set -euo pipefail
repo=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aar
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # unpack <aar> <name> <classes dir>
	local dir=$aars/$2
	if [ ! -f "$dir/.done" ]; then
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -qo "$1" -d "$dir"
		touch "$dir/.done"
	fi
	unzip -qo "$dir/classes.jar" -d "$3" -x 'META-INF/*'
	for jar in "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*'
	done
	return 0
}
unpack "$repo/com/actionbarsherlock/actionbarsherlock/4.4.0/actionbarsherlock-4.4.0.aar" abs "$target/classes"
unpack "$repo/com/android/support/support-v4/21.0.3/support-v4-21.0.3.aar" support-v4 "$target/classes"
monitor=$(ls "$repo"/androidx/test/monitor/*/monitor-*.aar 2>/dev/null | sort -V | tail -n 1 || true)
[ -n "$monitor" ] && unpack "$monitor" monitor "$target/test-classes"

res=(-S "$base/src/main/res" -S "$aars/abs/res")
[ -d "$base/stubs/res" ] && res+=(-S "$base/stubs/res")
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages com.actionbarsherlock:com.avl.avllibrary \
	-M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" -I "$framework" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
# The project keeps its own com/dalrarel/apps/Manifest.java.
rm -f "$target/generated-sources/r/com/dalrarel/apps/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.dalrarel.apps
PROPS
