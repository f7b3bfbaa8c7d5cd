#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars (classes.jar into target/classes,
# Robolectric's own androidx ones into target/test-classes, res/ for aapt), then runs aapt to
# build target/resources.ap_ and generate talverix.android.market.R (and the AARs' R classes).
set -euo pipefail
target=$1; gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$gen"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
	[ -e "$aar" ] || continue
	name=$(basename "$aar" .aar)
	dir="$target/aar/$name"
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir"; mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		case "$name" in
			monitor-*|espresso-*|runner-*|core-1*|junit-*|ext-junit*) dest="$target/test-classes" ;;
			*) dest="$target/classes" ;;
		esac
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			# an AAR may hold an empty classes.jar (unzip then exits 11)
			if [ -e "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; fi
		done
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
		case "$name" in monitor-*|espresso-*|runner-*) continue ;; esac
		res_args+=(-S "$dir/res"); packages+=("$pkg")
	fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
mkdir -p "$base/assets"
"$aapt" package -f -m --auto-add-overlay -J "$gen" -M "$base/AndroidManifest.xml" -S "$base/res" \
	"${res_args[@]}" "${extra[@]}" -A "$base/assets" -I "$framework" -F "$target/resources.ap_"
